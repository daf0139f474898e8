/*
 * Runs one pulse measurement screen on top of TYUsbDeviceActivity. Shortly after init it starts a
 * measurement for the hand given in the intent, then routes the superclass's status, progress,
 * waveform and amplitude callbacks into three graph views and speaks each status aloud. When the
 * measurement finishes it uploads the measurement file through the superclass, posts the pulse
 * parameters with the returned URL, and polls the server every 3 seconds for a result. The outcome
 * goes back to the caller through setResult before finish. mCountTimer and showDialog are shared
 * by these callbacks and by onDestroy.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.tyusbsdk.HandType;
import com.lanrinex.tyusbsdk.MeasureType;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.RealTimeAmpGraphView;
import com.lanrinex.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.tyusbsdk.RealTimeDataItem;
import com.lanrinex.tyusbsdk.RealTimeMeasureStatus;
import com.lanrinex.tyusbsdk.RealTimeMeasureView;
import com.lanrinex.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.tyusbsdk.UsbEvent;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseParamTen;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LoadingView;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量界面
 */
public class MeasureFlowActivity extends TYUsbDeviceActivity {
    LinearLayout mLlBack;
    ImageView mIvBack;
    RealTimeMeasureView measureView;
    RealTimeDataGraphView realtimeView;
    RealTimeAmpGraphView ampView;

    private String measureId;
    ConstraintLayout mClLoading;
    LoadingView mLv;
    /**
     * Non-null only while result polling is active; it is cleared on timeout, on the first usable
     * reply and in onDestroy, and getResultStatus uses that null to ignore replies that arrive
     * late.
     */
    private CountDownTimer mCountTimer;

    TextView mTvTitle1;
    TextView mTvTitle2;
    /**
     * Holds the most recently shown dialog so onDestroy can dismiss it; choosing the left option
     * on a cancel prompt clears it.
     */
    Dialog showDialog;

    private TextToSpeech textToSpeech;

    /**
     * Read from the intent with default 0; 0 selects the left hand and any other value the right,
     * and the raw value is also sent in the upload parameters.
     */
    private int hand;

    @Override
    protected void init() {
        mLlBack = findViewById(R.id.ll_back);
        mIvBack = findViewById(R.id.iv_back);
        measureView = findViewById(R.id.rtmv);
        realtimeView = findViewById(R.id.rtdgv);
        ampView = findViewById(R.id.rtagv);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);
        mTvTitle1 = findViewById(R.id.title_1);
        mTvTitle2 = findViewById(R.id.title_2);
        measureId = getIntent().getStringExtra("measureId");
        hand = getIntent().getIntExtra("hand", 0);
        // Keeps the display awake for the whole measurement; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIvBack.setColorFilter(ContextCompat.getColor(this, R.color.white));
        // throttleFirst passes the first tap and ignores further taps for one second, so a double
        // tap opens only one cancel prompt.
        RxView.clicks(mLlBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showCancelDialog();
            }
        });
        ElectricFanLoadingRenderer electricFanLoadingRenderer = new ElectricFanLoadingRenderer.Builder(this).build();
        electricFanLoadingRenderer.setRepeatCount(0);
        mLv.setLoadingRenderer(electricFanLoadingRenderer);
        mLv.startAnimation();
        // The empty listener makes the loading overlay clickable, so it consumes taps instead of
        // passing them to the views underneath while it is shown.
        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });
        // Starts the measurement 300 ms after init through the back icon's message queue, then
        // starts the countdown in the measure view; START_MEASURE later restarts that countdown.
        mIvBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMeasure(hand == 0 ? HandType.LEFT_HAND : HandType.RIGHT_HAND, MeasureType.STEP_TYPE);
                measureView.startTimerCountDown();
            }
        }, 300);
        // Runs before the delayed start, but TextToSpeech initialises asynchronously, so onInit
        // may still be pending when the first status is spoken.
        initTTS();
    }

    /**
     * 初始化语音播放功能
     */
    private void initTTS() {
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // setLanguage reports whether Simplified Chinese voice data exists; pitch and
                    // rate are set only when it does, and failures are just logged.
                    int support = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                    if (support == TextToSpeech.LANG_MISSING_DATA
                            || support == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.d("TextToSpeech", "Not Support Chinese");
                    } else {
                        textToSpeech.setPitch(1.0f);//方法用来控制音调
                        textToSpeech.setSpeechRate(1.0f);//用来控制语速
                    }
                } else {
                    Log.d("TextToSpeech", "Failed");
                }
            }
        });
    }

    @Override
    public void sendMeasureStartCommand() {
        super.sendMeasureStartCommand();
    }

    /**
     * 显示取消测量弹窗
     */
    private void showCancelDialog() {
        showDialog = DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip),
                R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        showDialog = null;
                    }

                    @Override
                    public void rightClick() {
                        sendCancelMeasureCommand();
                        finish();
                    }
                });
    }

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_flow;
    }

    @Override
    protected boolean fitSystemWindows() {
        return false;
    }

    @Override
    protected boolean translucentStatus() {
        return true;
    }

    /**
     * 测量状态变化
     **/
    @Override
    protected void onMeasureStatusChanged(RealTimeMeasureStatus status) {
        mTvTitle1.setText("");
        mTvTitle2.setText(status.getDescription());
        if (status == RealTimeMeasureStatus.START_MEASURE) {
            measureView.startTimerCountDown();
        }
        switch (status) {
            case WAITING_INFLATE:
                break;
            case START_MEASURE:
                measureView.startTimerCountDown();
                break;
            case FINISH_MEASURE:
                break;
            case END_MEASURE:
                break;
            default:
                break;
        }
        // QUEUE_FLUSH drops any description still being spoken, so only the latest status is
        // heard.
        textToSpeech.speak(status.getDescription(), TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onMeasureDataReceived(long passTime, long availableTime, String[] readStrArr) {
        // Field 98 of the device record is divided with integer division, so a value of "4550"
        // gives progress 45 and "99" gives 0.
        measureView.setProgressValue(Integer.valueOf(readStrArr[98]) / 100);
    }

    @Override
    protected void onReceiveAmplitudeData(List<Integer> intDataArr) {
        // Amplitude samples are placed against the measure view's current elapsed time, so this
        // graph stays aligned with the countdown.
        ampView.addData(intDataArr, measureView.getNowTime());
    }

    @Override
    protected void onMeasureInOtherStatus(String[] readStrArr) {
        // Same progress rule as onMeasureDataReceived, applied to records that arrive while the
        // measurement is in another status.
        if (measureView != null) {
            measureView.setProgressValue(Integer.valueOf(readStrArr[98]) / 100);
        }
    }

    @Override
    protected void onMeasureFinished() {
        super.onMeasureFinished();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            uploadCsv();
        } else {
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }
    }

    @Override
    protected void onReceiveRealTimeData(RealTimeDataItem realTimeDataItem) {
        realtimeView.addLinePoint(realTimeDataItem);
    }

    @Override
    protected void onReceivePeriodicFeatureData(List<Integer> intDataArr) {
        realtimeView.addBubblePoint(intDataArr);
    }


    @Override
    protected void onPermissionGet(int requestCode) {
        uploadCsv();
    }

    /**
     * 上传测量文件到oss
     */
    private void uploadCsv() {
        // Posted to the UI thread because the loading overlay is a view and this method may be
        // reached from a device or permission callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        // The same uid names the uploaded file and fills two parameters of the pulse record.
        String uid = LanrinexManager.getInstance().getUid();
        uploadCSV(uid, new OssInterface() {
            @Override
            public void onStartUpload() {

            }

            @Override
            public void onSuccessUpload(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Builds the record from the selected hand, the platform name, the OS API level as
                // a string, the uid and the file URL returned by the upload.
                PulseParamTen pulseParam = PulseParamTen.getParams("", hand, "20", "Android", Build.VERSION.SDK_INT + "", uid, uid, url, 0, "F");
                uploadPulseData(pulseParam);
            }

            @Override
            public void onFailedUpload() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //测量文件上传失败
                        DialogTipUtil.showIKnow(MeasureFlowActivity.this, getString(R.string.unify_8), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String data) {
                                // RESULT_MEASURE_FAIL tells the caller the flow failed. It is
                                // used by every failure path, while success returns RESULT_OK.
                                setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void showLoading() {
        // The overlay stays visible through upload and polling; only a result reply in
        // getResultStatus hides it.
        mClLoading.setVisibility(View.VISIBLE);
        mLv.startAnimation();
    }

    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }

    /**
     * 上传脉率数据
     */
    private void uploadPulseData(PulseParamTen usbUploadBeanModel) {
        HttpUtil.getInstance().measurePulseSave(usbUploadBeanModel, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {
                //上传测量数据失败
                showDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String data) {
                        setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String measureResponse) {
                startGetResultStatus();//3s轮询获取测量结果状态
            }
        });
    }

    //启动定时器，轮询自测结果缓存
    private void startGetResultStatus() {
        if (mCountTimer == null) {
            // 22000 + 2 * 2000 = 26000 ms in total with a tick every 3000 ms, so the server is
            // asked for the result about every 3 s for 26 s, and onFinish reports failure if no
            // usable reply came.
            mCountTimer = new CountDownTimer(22000 + 2 * 2000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // CountDownTimer fires its first tick right when started, so the first request
                    // goes out without waiting 3 s.
                    getResultStatus();
                }

                @Override
                public void onFinish() {
                    // Polling is over, so replies still on their way are dropped.
                    mCountTimer = null;
                    showDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String data) {
                            setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                            finish();
                        }
                    });
                }
            };
        }
        // If a timer already exists, start restarts its full 26 s window instead of creating a
        // second timer.
        mCountTimer.start();
    }

    /**
     * One poll request. Errors and expired tokens are ignored, so only a non-null reply received
     * while polling is active ends the wait.
     */
    private void getResultStatus() {
        HttpUtil.getInstance().getMeasurePulseResult(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
            }

            @Override
            public void showError(String error) {
            }

            @Override
            public void showResponse(String usbResultStatus) {
                // A null body or an error leaves the timer running, so the next tick simply asks
                // again. Once polling has ended, a late reply is dropped.
                if (usbResultStatus != null && mCountTimer != null) {
                    // The first usable reply ends the wait, so the overlay comes down before the
                    // outcome is shown.
                    dismissLoading();
                    Map<String, Object> resultMap = jsonToMap(usbResultStatus);
                    // jsonToMap stores every scalar as a trimmed string, so the value arrives as
                    // text such as "1". Any nonzero number counts as success; a missing or null
                    // field counts as a failure.
                    int measureResult;
                    try {
                        measureResult = Integer.valueOf((String) resultMap.get("measure_result"));//自测结果
                    } catch (NumberFormatException e) {
                        measureResult = 0;
                    }
                    // For example, a reply of {"measure_result":"1"} closes with RESULT_OK, while
                    // "0", text that is not a number, or a missing field shows the failure notice.
                    if (measureResult != 0) {//自测成功
                        setResult(RESULT_OK);
                        finish();
                    } else {//自测失败
                        showDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String data) {
                                setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                finish();
                            }
                        });
                    }
                    // Stops the timer after the outcome is handled, so pending ticks send no more
                    // requests and onFinish never shows the timeout notice.
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onUsbDetached() {
        super.onUsbDetached();
        showDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this, getString(R.string.usb_detach_tip), new DialogTipUtil.CommonCallback_I() {
            @Override
            public void onSuccess(String data) {
                EventBus.getDefault().post(new UsbEvent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        textToSpeech.shutdown();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Result polling ends with the screen.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * Same choices as showCancelDialog: cancel keeps measuring, and confirm sends the cancel
     * command and finishes.
     */
    private void showDialog() {
        showDialog = DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip),
                R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        showDialog = null;
                    }

                    @Override
                    public void rightClick() {
                        // The system back key also sends the cancel command before closing.
                        sendCancelMeasureCommand();
                        finish();
                    }
                });
    }

    /**
     * Converts JSON text into nested maps: object keys stay as keys, array items use their index
     * as a string key ("0", "1", …), and nested arrays or objects become nested maps.
     */
    Map<String, Object> jsonToMap(String param) {
        Map<String, Object> map = new HashMap<>();// 最外层解析
        String json = param.trim();
        try {
            // The trimmed first character picks the parser; for example, [5,{"a":1}] becomes
            // {"0"="5", "1"={a="1"}}.
            if (json.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object k = jsonArray.get(i);
                    if (k instanceof JSONArray || k instanceof JSONObject) {
                        map.put(i + "", jsonToMap(k.toString().trim()));
                    } else {
                        map.put(i + "", jsonArray.getString(i));
                    }
                }

            } else if (json.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    Object o = jsonObject.get(k);
                    if (o instanceof JSONArray || o instanceof JSONObject) {// 如果内层还是数组的话，继续解析
                        map.put(k, jsonToMap(o.toString().trim()));
                    } else {
                        // Object scalars are stored as trimmed strings from toString, so numbers,
                        // booleans and JSON null all become text, such as "1" or "null".
                        map.put(k, o.toString().trim());
                    }
                }
            } else {
                // Text that starts with neither bracket is only logged, and the method returns the
                // empty map.
                Log.e("异常", "json2Map: " + "字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // A parse error anywhere, including inside nested values, makes the whole result null
            // instead of a partial map.
            map = null;
        }
        return map;
    }
}
