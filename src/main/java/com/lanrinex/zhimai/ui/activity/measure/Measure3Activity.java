/*
 * Runs the pulse-measurement screen. It registers a listener on the shared BleController, starts
 * the measurement once the view is attached, and drives the GradientView ring and the Pulse3View
 * progress from the listener's callbacks. A finished measurement is packed into mPulseParam and
 * sent by saveReport. If the token has expired, getToken stores a new authorization value and
 * calls saveReport again. The cancel button and the back key open the same confirmation dialog;
 * only its confirm button asks the controller to cancel, and the onCancelMeasure callback then
 * closes the screen.
 */
package com.lanrinex.zhimai.ui.activity.measure;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelio.bean.SanBuJiuHou;
import com.weldelio.ble.BleController;
import com.weldelio.ble.IMeasureListener;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.zhimai.R;
import com.lanrinex.zhimai.ui.activity.BleStateActivity;
import com.lanrinex.zhimai.ui.activity.MeasureMainActivity;
import com.lanrinex.zhimai.ui.widget.GradientView;
import com.lanrinex.zhimai.ui.widget.Pulse3View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs one pulse measurement on the device held by BleController and uploads the result. It
 * finishes with RESULT_OK after a saved upload and with RESULT_MEASURE_FAIL after a failure or
 * timeout. After a cancel or a skip it finishes without setting a result, so the caller gets the
 * default canceled result.
 */
public class Measure3Activity extends BleStateActivity {
    ImageView mIvCancel;
    ImageView mIc;
    RelativeLayout mRl;
    TextView mTvHand;

    Pulse3View mPv;
    GradientView mGv;

    TextView mTvCun;
    TextView mTvGuan;
    TextView mTvChi;

    private int hand;//0:左手 1：右手

    /**
     * Built once by uploadResult and kept, so a retry from the error dialog or a resend after a
     * token refresh uploads the same record again.
     */
    private PulseParam mPulseParam;

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure3;
    }

    @Override
    protected void init() {
        super.init();
        mTvHand = findViewById(R.id.tv_hand);
        mIc = findViewById(R.id.ic);
        mRl = findViewById(R.id.rl);
        mIvCancel = findViewById(R.id.iv_cancel);
        mPv = findViewById(R.id.pv);
        mGv = findViewById(R.id.gv);

        mTvCun = findViewById(R.id.tv_cun);
        mTvGuan = findViewById(R.id.tv_guan);
        mTvChi = findViewById(R.id.tv_chi);

        // Keeps the display awake while this window is shown, so the screen does not sleep during
        // a measurement.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //设置圆形布局高等于宽
        mRl.post(new Runnable() {
            @Override
            public void run() {
                // This runs from a posted task, after the layout has given mRl a width. A width of
                // 1080 therefore gives a height of 1080, which keeps the circle round.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl.getLayoutParams();
                layoutParams.height = mRl.getWidth();
                mRl.setLayoutParams(layoutParams);
            }
        });

        hand = BleController.getInstance().getHand();
        // Only HAND_LEFT shows the left-hand label; any other value shows the right-hand one.
        mTvHand.setText(hand == BleController.HAND_LEFT ? R.string.measure_left_hand : R.string.measure_right_hand);

        BleController.getInstance().setMeasureId(11111111);//todo 测量 ID
        // Cancel, failure and result all end the ring animation. Timeout leaves both views running
        // until finish triggers onDestroy.
        BleController.getInstance().setIMeasureListener(new IMeasureListener() {
            @Override
            public void onStartMeasure() {
                // The ring's start does nothing until onSizeChanged has built its animator.
                mGv.start();
                mPv.start();

            }

            // Each real-time frame is only written to the log; nothing on screen uses the cun,
            // guan or chi arrays or the heart value.
            @Override
            public void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart) {
                //todo realTime wave
                LogUtil.w("Measure3Activity", "cun:"+Arrays.toString(cun));
                LogUtil.w("Measure3Activity", "guan:"+Arrays.toString(guan));
                LogUtil.w("Measure3Activity", "chi:"+Arrays.toString(chi));
                LogUtil.w("Measure3Activity", "heart:"+heart);
            }

            @Override
            public void onProgress(int progress) {
                mPv.setProgress(progress);
            }

            @Override
            public void onCancelMeasure() {
                mPv.stop();
                mGv.end();
                finish();
            }

            @Override
            public void onPulseResult(Pulsebean pulsebean, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> arrayList, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
                // Sets the pulse view to 100, so it shows as complete even if the last reported
                // progress was lower.
                mPv.setProgress(100);

                // Only the ring is ended here; the pulse view is stopped by onDestroy once the
                // upload closes the screen.
                mGv.end();

                uploadResult(pulsebean,pulseFigure,pulseCharacter,totalPulse);
            }

            @Override
            public void onMeasureFailed(Pulsebean pulsebean) {
                mPv.stop();
                mGv.end();

                // The fail result is set only when the user acknowledges the dialog, so the screen
                // stays open showing the message until then.
                DialogTipUtil.showIKnow(Measure3Activity.this, getString(R.string.measure_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String tip) {
                        // RESULT_MEASURE_FAIL tells the caller that no result was produced; the
                        // timeout path uses the same code.
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void onTimeOut() {
                // Unlike failure, timeout does not stop the views here; onDestroy stops them after
                // finish.
                DialogTipUtil.showIKnow(Measure3Activity.this, getString(R.string.measure_timeout), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String tip) {
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }
        });

        // Posting defers startMeasure until the view is attached and the queue reaches it, which
        // is after init has registered the listener.
        mPv.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * 页面开始加载后开启测量任务
                 */
                BleController.getInstance().startMeasure();
            }
        });

        mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 取消测量
                 */
                showDialog();
            }
        });
    }

    /**
     * Combines the four measurement objects with app, user, device, system and firmware details,
     * then hands off to saveReport.
     */
    private void uploadResult(Pulsebean pulsebean, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
        // The user id fills the user, consumer and provider slots; the record is saved under the measure id.
        String id = LanrinexManager.getInstance().getUid();

        mPulseParam = PulseParam.getParams(
                LanrinexManager.getInstance().getAppId(), //应用id
                id, //用户id
                "Android", //设备类型(ios/Android)
                Build.VERSION.SDK_INT+"", //系统版本号
                BleController.getInstance().getBleDevice().getName(),//设备号
                id,
                id,
                pulsebean,
                pulseFigure,
                pulseCharacter,
                totalPulse,
                null,
                BleController.getInstance().getUuid(),//测量id, 与合并时用的 getUUID 结果一致
                BleController.getInstance().getGjversion(),//固件版本
                BleController.getInstance().getYjversion(),
                BleController.getInstance().getSjversion(),
                BleController.getInstance().getHand()//0:左手 1：右手
        );

        saveReport();
    }

    /**
     * 上传报告
     */
    private void saveReport() {
        // A save has three outcomes. An expired token goes through getToken, which retries. Any
        // other error lets the user skip or retry. A success closes the screen with RESULT_OK.
        HttpUtil.getInstance().saveMai(mPulseParam, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                getToken();
            }

            @Override
            public void showError(String str) {
                // Left button skips and right button retries. A retry resends the same
                // mPulseParam, and nothing limits how many times the user can retry.
                DialogTipUtil.showSelectDialog(Measure3Activity.this, getString(R.string.dialog_tip_tip), getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        // The stored measurement is cleared before the optional skip listener is
                        // told. The screen then finishes with no result set.
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        saveReport();
                    }
                });
            }

            @Override
            public void showResponse(String msg) {
                // The result must be set before finish for the caller to receive it.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * On success, the response becomes the static HttpUtil.AuthorizationValue and the report is
     * sent again. On error, acknowledging the message closes every activity that AppManager
     * tracks.
     */
    private void getToken() {
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String str) {
                DialogTipUtil.showIKnow(Measure3Activity.this, str, new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String tip) {
                        AppManager.getAppManager().finishAllActivity();
                    }
                });
            }

            @Override
            public void showResponse(String msg) {
                HttpUtil.AuthorizationValue = msg;
                saveReport();
            }
        });
    }

    /**
     * Stops both animations however the screen ends; the null checks cover a destroy that happens
     * before init found the views.
     */
    @Override
    protected void onDestroy() {
        if (mPv != null) {
            mPv.stop();
        }

        if (mGv != null) {
            mGv.end();
        }

        super.onDestroy();
    }


    /**
     * The cancel button only closes the dialog. Confirm asks the controller to cancel, and the
     * screen closes when onCancelMeasure arrives, not here.
     */
    private void showDialog(){
        DialogTipUtil.showSelectDialog(Measure3Activity.this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
            @Override
            public void leftClick() {

            }

            @Override
            public void rightClick() {
                BleController.getInstance().cancelMeasure();
            }
        });
    }

    /**
     * Does not call super, so the back key never closes the screen directly; it only offers the
     * cancel dialog.
     */
    @Override
    public void onBackPressed() {
        /**
         * 取消测量
         */
        showDialog();
    }

    /**
     * Pauses both animations where they are; the null checks allow a call before init has found
     * the views.
     */
    @Override
    protected void otherAction() {
        if (mGv != null) {
            mGv.pause();
        }

        if (mPv != null) {
            mPv.pause();
        }
    }
}
