/*
 * Runs one BLE pulse measurement on screen and reports its outcome to the caller. init registers a
 * measurement listener with the BleController singleton. Once the strips are laid out, it fills
 * each of the three horizontal strips with 1000 placeholder images and starts the measurement.
 * Live wave callbacks repaint the not-yet-visible tail of each strip and resize items from the
 * heart value. A result without a CSV path is saved in one request. With a CSV path, the file goes
 * to OSS first, the record is saved with its URL, and a CountDownTimer polls the task status;
 * mCountTimer being non-null marks polling as still live.
 */
package com.lanrinex.zhimai.ui.activity.measure;

import android.app.Dialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.weldelio.bean.SanBuJiuHou;
import com.weldelio.ble.BleController;
import com.weldelio.ble.IMeasureListenerHeatMap;
import com.lanrinex.tyusbsdk.LogUtils;
import com.lanrinex.tyusbsdk.OssFileUtil;
import com.lanrinex.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.util.AutoScrollRecyclerView;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LoadingView;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.MaiFlowAdapter;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.tyusbsdk.pulse.util.QTimeUtil;
import com.lanrinex.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;
import com.lanrinex.zhimai.R;
import com.lanrinex.zhimai.ui.activity.BleStateActivity;
import com.lanrinex.zhimai.ui.activity.MeasureMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measurement screen. Three auto-scrolling strips (cun, guan, chi) show the live BLE wave. The
 * result is then uploaded, and the activity finishes with RESULT_OK or RESULT_MEASURE_FAIL.
 */
public class BleMeasureFlowActivity extends BleStateActivity {
    AutoScrollRecyclerView mAsrChi;
    ImageView mIvCancel;
    ImageView mIvHand;
    AutoScrollRecyclerView mAsrCun;
    TextView mTvCun;
    AutoScrollRecyclerView mAsrGuan;
    TextView mTvGuan;
    TextView mTvChi;
    TextView mTvHand;
    ConstraintLayout mClLoading;
    LoadingView mLv;

    /**
     * Hand read from BleController in init; it chooses both the left or right label and the hand
     * picture.
     */
    private int hand;
    private MaiFlowAdapter cunAdapter;
    private MaiFlowAdapter guanAdapter;
    private MaiFlowAdapter chiAdapter;
    /**
     * Number of items currently fitting across each strip. It starts at 4 to match the width/4
     * item size initFlow gives the adapters, so changeWidth only resizes once the heart-derived
     * count moves off 4.
     */
    private int current = 4;

    /**
     * Image per level for wave type 0 and any unknown type. Index 0 is mai_0, the same placeholder
     * initFlow fills with, and changeFlowImg caps the level at 14, the last index of this 15-entry
     * table.
     */
    private int[] changImgIds = {
            R.drawable.mai_0,
            R.drawable.chang_2,
            R.drawable.chang_4,
            R.drawable.chang_6,
            R.drawable.chang_8,
            R.drawable.chang_10,
            R.drawable.chang_12,
            R.drawable.chang_14,
            R.drawable.chang_16,
            R.drawable.chang_18,
            R.drawable.chang_20,
            R.drawable.chang_25,
            R.drawable.chang_30,
            R.drawable.chang_35,
            R.drawable.chang_40,
    };
    /**
     * Image per level for wave type 1, indexed the same way as changImgIds.
     */
    private int[] xiImgIds = {
            R.drawable.mai_0,
            R.drawable.xi_2,
            R.drawable.xi_4,
            R.drawable.xi_6,
            R.drawable.xi_8,
            R.drawable.xi_10,
            R.drawable.xi_12,
            R.drawable.xi_14,
            R.drawable.xi_16,
            R.drawable.xi_18,
            R.drawable.xi_20,
            R.drawable.xi_25,
            R.drawable.xi_30,
            R.drawable.xi_35,
            R.drawable.xi_40,
    };
    /**
     * Image per level for wave type 2, indexed the same way as changImgIds.
     */
    private int[] huaImgIds = {
            R.drawable.mai_0,
            R.drawable.hua_2,
            R.drawable.hua_4,
            R.drawable.hua_6,
            R.drawable.hua_8,
            R.drawable.hua_10,
            R.drawable.hua_12,
            R.drawable.hua_14,
            R.drawable.hua_16,
            R.drawable.hua_18,
            R.drawable.hua_20,
            R.drawable.hua_25,
            R.drawable.hua_30,
            R.drawable.hua_35,
            R.drawable.hua_40,
    };

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_ble_measure_flow;
    }

    @Override
    protected void init() {
        super.init();
        // Keeps the display on while the measurement runs; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bind controls
        initViews();

        mIvCancel.setColorFilter(ContextCompat.getColor(this, R.color.text_black));
        // set hand
        hand = BleController.getInstance().getHand();
        // HAND_LEFT is the left hand; any other value is shown as the right.
        mTvHand.setText(hand == BleController.HAND_LEFT ? R.string.measure_left_hand : R.string.measure_right_hand);
        mIvHand.setImageResource(hand == BleController.HAND_LEFT ? R.drawable.hand_left : R.drawable.hand_right);

        BleController.getInstance().setMeasureId(11111111);
        // Registered before the posted runnable below calls startMeasure, so the listener is in
        // place when measuring begins.
        BleController.getInstance().setIMeasureListener(new IMeasureListenerHeatMap() {
            @Override
            public void onStartMeasure() {
            }

            // Each array carries its strip's level at index 0 and wave type at index 1, as read by
            // changeFlowImg.
            @Override
            public void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart) {
                Log.w("MeasureFlowActivity", "cun:" + Arrays.toString(cun));
                Log.w("MeasureFlowActivity", "guan:" + Arrays.toString(guan));
                Log.w("MeasureFlowActivity", "chi:" + Arrays.toString(chi));
                Log.w("MeasureFlowActivity", "heart:" + heart);
                // Turns the heart value into how many items span a strip. heart*4 is integer math,
                // then it is divided by 75f, rounded and clamped to 3..5. For example, 75 gives
                // 4.0 -> 4, 60 gives 3.2 -> 3, 100 gives 5.33 -> 5, and 40 gives 2.13 -> 2, which
                // is raised to 3.
                int num = Math.round(heart * 4 / 75f);
                num = num < 3 ? 3 : num;
                num = num > 5 ? 5 : num;
                Log.w("MeasureFlowActivity", "heart:" + num + " heart:" + heart * 4 / 75f);
                changeFlowImg(mAsrCun, cunAdapter, cun);
                changeFlowImg(mAsrGuan, guanAdapter, guan);
                changeFlowImg(mAsrChi, chiAdapter, chi);
                // Applied after the repaint; it only takes effect when num differs from current.
                changeWidth(num);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancelMeasure() {
                // Finishes without setResult, so the caller gets Android's default RESULT_CANCELED
                // rather than either code used on the other paths.
                finish();
            }

            @Override
            public void onPulseResult(Pulsebean pulsebean, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHou, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
                // Result without a CSV path: it is saved directly with a null file URL, and the
                // save reply alone decides success.
                uploadResult(pulsebean, pulseFigure, pulseCharacter, totalPulse);
            }

            @Override
            public void onPulseResult(Pulsebean pulsebean, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHou, PulseCharacter pulseCharacter, TotalPulse totalPulse, String csvPath) {
                // Result with a CSV path: the file is uploaded first, its URL goes into the saved
                // record, and status polling follows.
                uploadCsv(pulsebean, pulseFigure, pulseCharacter, totalPulse, csvPath);
            }

            @Override
            public void onMeasureFailed(Pulsebean pulsebean) {
                // Speed 0 stops scrolling (see initFlow), so the wave freezes behind the failure
                // dialog.
                mAsrCun.openAutoScroll(0, false);
                mAsrGuan.openAutoScroll(0, false);
                mAsrChi.openAutoScroll(0, false);
                LogUtil.w("MeasureFlowActivity", "fail");
                // The failure code is set and the screen finished only when the user confirms the
                // dialog, not when it appears.
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String str) {
                        // RESULT_MEASURE_FAIL marks a failed or aborted measurement for the
                        // caller; success paths return RESULT_OK.
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void onTimeOut() {
                // Same stop-and-report handling as onMeasureFailed, with the same failure text and
                // result code.
                mAsrCun.openAutoScroll(0, false);
                mAsrGuan.openAutoScroll(0, false);
                mAsrChi.openAutoScroll(0, false);
                LogUtil.w("MeasureFlowActivity", "time out");
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String str) {
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }
        });
        // Posted to the strip so initFlow runs once the view has been laid out. Widths read
        // earlier would be 0, and the width/4 item size would collapse to 0.
        mAsrCun.post(new Runnable() {
            @Override
            public void run() {
                initFlow();
                // Measurement starts only after the strips and adapters exist, because the wave
                // callbacks read both adapters and layout managers.
                BleController.getInstance().startMeasure();
            }
        });

        // Cancel goes through the same confirmation as the back key.
        mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        ElectricFanLoadingRenderer electricFanLoadingRenderer = new ElectricFanLoadingRenderer.Builder(this).build();
        electricFanLoadingRenderer.setRepeatCount(0);
        mLv.setLoadingRenderer(electricFanLoadingRenderer);
        // The loader animates from the start; showLoading makes the overlay visible and restarts
        // the animation for uploads.
        mLv.startAnimation();

        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 拦截点击，避免点到加载层下面的界面
            }
        });
        // Sets a thread policy that permits every operation for the thread running init, replacing
        // its previous StrictMode policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


    @Override
    protected void otherAction() {

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation, and a confirmed cancel
        // ends through the listener's onCancelMeasure.
        showDialog();
    }

    /**
     * Binds every view field; init calls this before touching any of them.
     */
    private void initViews(){
        mTvHand = findViewById(R.id.tv_hand);
        mIvCancel = findViewById(R.id.iv_cancel);
        mTvCun = findViewById(R.id.tv_cun);
        mTvGuan = findViewById(R.id.tv_guan);
        mTvChi = findViewById(R.id.tv_chi);
        mAsrCun = findViewById(R.id.asr_cun);
        mAsrGuan = findViewById(R.id.asr_guan);
        mAsrChi = findViewById(R.id.asr_chi);
        mIvHand = findViewById(R.id.iv_hand);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);
    }

    /**
     * Drives the CSV path. It shows the loading overlay and uploads the file. On success it builds
     * the record with the file URL plus timezone and local time and hands it to uploadPulseData.
     * On failure it shows an error dialog that ends with RESULT_MEASURE_FAIL.
     */
    private void uploadCsv(Pulsebean pulsebean, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse, String csvPath) {
        // Posted so the overlay change runs on the UI thread, whichever thread delivers the pulse
        // result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        uploadCSV(new TYUsbDeviceActivity.OssInterface() {
            @Override
            public void onStartUpload() {

            }

            @Override
            public void onSuccessUpload(String url) {
                // The same uuid fills several fields of the record and later keys the status
                // requests in getResultStatus.
                String uid = BleController.getInstance().getUuid();

                PulseParam pulseParam = PulseParam.getParams(
                        LanrinexManager.getInstance().getAppId(),
                        uid,
                        "Android",
                        Build.VERSION.SDK_INT + "",
                        BleController.getInstance().getBleDevice().getName(),
                        uid,
                        uid,
                        pulsebean, pulseFigure, pulseCharacter, totalPulse, url, uid,
                        BleController.getInstance().getGjversion(),
                        BleController.getInstance().getYjversion(),
                        BleController.getInstance().getSjversion(), BleController.getInstance().getHand());
                // Unlike uploadResult, this record also carries timezone and time, set after
                // getParams has built it.
                pulseParam.timezone = QTimeUtil.getTimeZone();
                pulseParam.time = QTimeUtil.toDatetimeStr();
                uploadPulseData(pulseParam);
            }

            @Override
            public void onFailedUpload() {
                // uploadCSV can call this from its catch blocks on the calling thread, so the
                // dialog is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.unify_8), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String str) {
                                setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                                finish();
                            }
                        });
                    }
                });

            }
        }, csvPath);

    }
    /**
     * 上传csv文件
     *
     * @param csv
     */
    private void uploadCSV(TYUsbDeviceActivity.OssInterface ossInterface, String csv) {
        // The object key is mai3/Csv/<uid>/<fileName>. The OSS callbacks are re-posted to the main
        // looper, so the OssInterface methods run on the UI thread.
        try {
            OssFileUtil.getInstance().upload(getApplicationContext(),
                    "mai3/Csv/" + LanrinexManager.getInstance().getUid() + "/" + BleController.getInstance().getFileName(), csv, null,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("OSS上传完成");
                                    if (ossInterface != null) {
                                        // The URL handed on is the endpoint, bucket name and
                                        // object key joined with slashes.
                                        ossInterface.onSuccessUpload(OssFileUtil.endPoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ossInterface != null) {
                                        ossInterface.onFailedUpload();
                                    }
                                }
                            });
                        }
                    });
        } catch (ClientException e) {
            e.printStackTrace();
            // A synchronous client or service error reports failure straight away, without the
            // main-looper hop.
            ossInterface.onFailedUpload();
        } catch (ServiceException e) {
            e.printStackTrace();
            ossInterface.onFailedUpload();
        }
    }

    /**
     * Shows the overlay and restarts its animation; dismissLoading reverses both, stopping the
     * animation before hiding.
     */
    private void showLoading() {
        mClLoading.setVisibility(View.VISIBLE);
        mLv.startAnimation();
    }

    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }

    // deal measure results
    private void changeFlowImg(AutoScrollRecyclerView asr, MaiFlowAdapter adapter, int[] data) {
        // Returns early when nothing is laid out yet (-1), because the repaint starts just after
        // the last visible item.
        LinearLayoutManager layoutManager = (LinearLayoutManager) asr.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (lastPosition == -1) {
            return;
        }
        // The level is capped at 14, the last index of each 15-entry table; a level of 20 uses
        // index 14.
        int num = data[0];
        num = num > 14 ? 14 : num;
        int[] imgIds;
        // Type 1 picks xiImgIds, type 2 picks huaImgIds, and 0 or any other value picks
        // changImgIds.
        switch (data[1]) {
            case 1:
                imgIds = xiImgIds;
                break;
            case 2:
                imgIds = huaImgIds;
                break;
            case 0:
            default:
                imgIds = changImgIds;
                break;
        }
        // Only items after the last visible one change, so what is on screen keeps its image and
        // the new level scrolls in from the edge. With item 7 last visible in a 1000-item list,
        // items 8..999 all get the new image, and each later callback rewrites the same tail.
        for (int i = lastPosition + 1; i < adapter.getData().size(); i++) {
            adapter.getData().set(i, imgIds[num]);
        }
        // A full refresh, since the whole tail may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Item width is strip width divided by num, so num items fit across; a 1080 px strip with num
     * 5 gives 216 px items. The check against current skips the reset on callbacks where the count
     * has not moved.
     */
    private void changeWidth(int num) {
        if (current != num) {
            current = num;
            cunAdapter.setWidth(mAsrCun.getWidth() / num);
            guanAdapter.setWidth(mAsrGuan.getWidth() / num);
            chiAdapter.setWidth(mAsrChi.getWidth() / num);
        }
    }

    // init three flow view
    private void initFlow() {
        int speed = 100;     // zero:stop, speed up: value increase
        LinearLayoutManager layoutCun = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAsrCun.setLayoutManager(layoutCun);
        // Each adapter is created only once, sized so four items span the strip, matching
        // current's initial 4. A repeat call keeps the adapter and only replaces its data.
        if (cunAdapter == null) {
            cunAdapter = new MaiFlowAdapter(mAsrCun.getWidth() / 4);
        }
        ArrayList<Integer> cun = new ArrayList<>();
        // 1000 placeholder items give the strip room to scroll; changeFlowImg later rewrites them
        // by position.
        for (int i = 0; i < 1000; i++) {
            cun.add(R.drawable.mai_0);
        }
        cunAdapter.setNewData(cun);
        mAsrCun.setAdapter(cunAdapter);
        // Scrolling starts as soon as the adapter is set, before any wave data arrives.
        mAsrCun.openAutoScroll(speed, false);


        LinearLayoutManager layoutGuan = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAsrGuan.setLayoutManager(layoutGuan);
        if (guanAdapter == null) {
            guanAdapter = new MaiFlowAdapter(mAsrGuan.getWidth() / 4);
        }
        ArrayList<Integer> guan = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            guan.add(R.drawable.mai_0);
        }
        guanAdapter.setNewData(guan);
        mAsrGuan.setAdapter(guanAdapter);
        mAsrGuan.openAutoScroll(speed, false);


        LinearLayoutManager layoutChi = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAsrChi.setLayoutManager(layoutChi);
        if (chiAdapter == null) {
            chiAdapter = new MaiFlowAdapter(mAsrChi.getWidth() / 4);
        }
        ArrayList<Integer> chi = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            chi.add(R.drawable.mai_0);
        }
        chiAdapter.setNewData(chi);
        mAsrChi.setAdapter(chiAdapter);
        mAsrChi.openAutoScroll(speed, false);
    }

    /**
     * Saves the record in one request with a null file URL. Any response counts as success
     * whatever its body, and an error ends with RESULT_MEASURE_FAIL once the dialog is dismissed.
     */
    private void uploadResult(Pulsebean pulsebean, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
        String uid = BleController.getInstance().getUuid();
        LogUtil.w(TAG, "uid:" + uid);
        PulseParam pulseParam = PulseParam.getParams(
                LanrinexManager.getInstance().getAppId(),
                uid,
                "Android",
                Build.VERSION.SDK_INT + "",
                BleController.getInstance().getBleDevice().getName(),
                uid,
                uid,
                pulsebean, pulseFigure, pulseCharacter, totalPulse, null, uid,
                BleController.getInstance().getGjversion(),
                BleController.getInstance().getYjversion(),
                BleController.getInstance().getSjversion(), BleController.getInstance().getHand());
        HttpUtil.getInstance().getRequestQueue(BleMeasureFlowActivity.this).saveMai(pulseParam, new TokenOverDueHttpImpl<String>() {

            @Override
            public void overdue() {
            }

            @Override
            public void showError(String error) {
                LogUtil.w("error", error);
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.error_http), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String str) {
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String json) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Saves the CSV-based record. A response starts status polling rather than finishing, and an
     * error shows the upload-failed dialog, stored in the showDialog field.
     */
    private void uploadPulseData(PulseParam pulseParam) {
        HttpUtil.getInstance().saveHeatMapMai(pulseParam, new TokenOverDueHttpImpl<String>() {

            @Override
            public void overdue() {
            }

            @Override
            public void showError(String error) {
                LogUtil.w("error", error);
                showDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(com.lanrinex.tyusbsdk.R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String str) {
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String json) {
                startGetResultStatus();
            }
        });
    }

    /**
     * Non-null while status polling runs. onFinish, a status error, a non-null status reply and
     * onDestroy each reset it to null, and getResultStatus checks this to drop late replies.
     */
    private CountDownTimer mCountTimer;
    private void startGetResultStatus() {
        // An existing timer is restarted rather than replaced.
        if (mCountTimer == null) {
            // Polls for up to 29 s with a tick about every 3 s. Each tick sends one status
            // request, and replies come back asynchronously, so several can be in flight at once.
            mCountTimer = new CountDownTimer(29000, 3000) {
                @Override
                public void onTick(long l) {
                    getResultStatus();
                }

                @Override
                public void onFinish() {
                    // Polling is over, so replies still on their way are dropped.
                    mCountTimer = null;
                    // Reached when no error and no non-null reply cancelled the timer before the
                    // window ran out.
                    DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String str) {
                            setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                            finish();
                        }
                    });
                }
            };
        }
        mCountTimer.start();

    }
    /**
     * Last upload-failure dialog shown, set by uploadPulseData and getResultStatus.
     */
    private Dialog showDialog;
    // 获取任务状态
    private void getResultStatus() {
        // Requests the task status for the measurement uuid; each tick of mCountTimer calls this
        // once.
        HttpUtil.getInstance().getRequestQueue(this).getResultStatus(BleController.getInstance().getUuid(), new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String json) {
                // The first error ends polling, so one dialog shows and no timeout follows.
                if (mCountTimer == null) {
                    return;
                }
                mCountTimer.cancel();
                mCountTimer = null;
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.error_http), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String str) {
                        setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String json) {
                // Once polling has ended, a late reply is dropped.
                if (json != null && mCountTimer != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Success needs the key present with a non-zero value.
                        // {"measure_result":1} finishes with RESULT_OK, while {"measure_result":0}
                        // or a body without the key shows the upload-failed dialog.
                        if (jsonObject.has("measure_result") && jsonObject.optInt("measure_result") != 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(com.lanrinex.tyusbsdk.R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                                @Override
                                public void onSuccess(String str) {
                                    setResult(MeasureMainActivity.RESULT_MEASURE_FAIL);
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A body that isn't valid JSON is rethrown unchecked, so it leaves the
                        // callback instead of reaching either dialog.
                        throw new RuntimeException(e);
                    }
                    // Any non-null reply ends polling, whether it finished the screen or showed
                    // the dialog, so no further ticks or timeout dialog follow.
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Status polling ends with the screen.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    /**
     * Asks for confirmation before cancelling. Only the confirm button acts, by calling
     * cancelMeasure; the activity is not finished here, since finish() comes from the listener's
     * onCancelMeasure.
     */
    private void showDialog() {
        DialogTipUtil.showSelectDialog(BleMeasureFlowActivity.this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
            @Override
            public void leftClick() {
            }

            @Override
            public void rightClick() {
                BleController.getInstance().cancelMeasure();
            }
        });
    }
}
