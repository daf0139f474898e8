/*
 * Runs a step-type pulse measurement on the USB device for one hand, drawing pressure and live
 * graph data as the base activity delivers it. When the base activity reports the measurement
 * finished, the data goes through a chain: storage permission check, CSV upload, saving the pulse
 * parameters, then polling the server for a result. The chain ends the screen with RESULT_OK or
 * MeasureHandsActivity.RESULT_MEASURE_FAIL. mCountTimer doubles as the flag that polling is still
 * live, so replies arriving after it is cleared are ignored. The back button and back key both
 * open a confirm dialog that sends the cancel command before closing.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.tyusbsdk.HandType;
import com.lanrinex.tyusbsdk.MeasureType;
import com.lanrinex.tyusbsdk.PressureViewNew;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.tyusbsdk.RealTimeDataItem;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程测量页面
 */

public class MeasureStepFlowActivity extends TYUsbDeviceActivity {


    /**
     * View references are bound in init by findViewById and are null before it runs.
     */
    LinearLayout mLlBack;
    ImageView mIvBack;
    PressureViewNew mPv;
    RealTimeDataGraphView mRealTimeView;
    ConstraintLayout mClLoading;
    LoadingView mLv;

    /**
     * Holds the most recently shown dialog; the Cancel button of either confirm dialog resets it
     * to null.
     */
    Dialog showDialog;

    private String measureId;
    /**
     * Hand from the intent: 0 selects the left hand, and any other value selects the right.
     */
    private int hand;

    /**
     * Non-null only while result polling is active; onFinish, a handled reply and onDestroy each
     * reset it to null.
     */
    private CountDownTimer mCountTimer;

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_step_flow;
    }

    @Override
    protected void init() {
        // Keeps the display awake for the whole measurement; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLlBack = findViewById(R.id.ll_back);
        mIvBack = findViewById(R.id.iv_back);
        mPv = findViewById(R.id.pv);
        mRealTimeView = findViewById(R.id.realtime_view);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);

        measureId = getIntent().getStringExtra("measureId");
        // When the extra is absent, the default of 0 selects the left hand.
        hand = getIntent().getIntExtra("hand", 0);

        mIvBack.setColorFilter(ContextCompat.getColor(this, R.color.white));
        // throttleFirst passes the first click in each one-second window and drops the rest, so
        // quick repeated taps open a single dialog.
        RxView.clicks(mLlBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showCancelDialog();
            }
        });

        ElectricFanLoadingRenderer renderer = new ElectricFanLoadingRenderer.Builder(this).build();
        renderer.setRepeatCount(0);
        mLv.setLoadingRenderer(renderer);
        mLv.startAnimation();

        // The empty listener makes the overlay consume taps, so views underneath cannot be pressed
        // while it is visible.
        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
            }
        });

        // post queues the start on the UI thread's message queue, so it runs after init returns
        // rather than inside it.
        mPv.post(new Runnable() {
            @Override
            public void run() {
                startMeasure(hand == 0 ? HandType.LEFT_HAND : HandType.RIGHT_HAND, MeasureType.STEP_TYPE);
                mPv.start();
            }
        });
    }

    private void showCancelDialog() {
        // Confirming here sends the cancel command to the device before closing, as the back-key
        // dialog in showDialog does.
        showDialog = DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel),
                getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        // Dismissing only forgets the dialog; the measurement keeps running.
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
    protected void onMeasureDataReceived(long currTime, long totalTime, String[] dataMsg) {
        // Takes the element at index 97, parses it as a float and scales it by one hundredth, so
        // "8050" is drawn as 80.5.
        mPv.addPressure(Float.parseFloat(dataMsg[97]) / 100.0f);
    }

    /**
     * 测量完成
     */
    @Override
    protected void onMeasureFinished() {
        // The base handling runs first. The upload only starts when storage permission is already
        // granted; otherwise the prompt is shown and onPermissionGet resumes the upload.
        super.onMeasureFinished();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            uploadCsv();
        } else {
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }
    }

    @Override
    protected void onPermissionGet(int requestCode) {
        // requestCode is not checked, so any granted permission reported here starts the upload.
        uploadCsv();
    }

    private void uploadCsv() {
        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread, so the overlay is shown on the UI thread in either case.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });

        // The same uid identifies the CSV upload and fills two fields of the saved parameters.
        final String uid = LanrinexManager.getInstance().getUid();
        uploadCSV(uid, new OssInterface() {
            @Override
            public void onStartUpload() {
            }

            @Override
            public void onSuccessUpload(String bucketPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // 上传测量数据
                PulseParamTen param = PulseParamTen.getParams(
                        "",
                        hand,
                        "20",
                        "Android",
                        Build.VERSION.SDK_INT + "",
                        uid,
                        uid,
                        bucketPath,
                        0,
                        "F");
                // Continues the chain: a successful save starts result polling, and the loading
                // overlay stays up until a poll reply arrives.
                uploadPulseData(param);
            }


            @Override
            public void onFailedUpload() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure dialog only closes the screen once acknowledged, returning
                        // RESULT_MEASURE_FAIL to the caller.
                        DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                                getString(R.string.unify_8),
                                new DialogTipUtil.CommonCallback_I() {
                                    @Override
                                    public void onSuccess(String msg) {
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
        // The overlay is made visible before its animation starts, and dismissLoading stops the
        // animation before hiding the overlay.
        mClLoading.setVisibility(View.VISIBLE);
        mLv.startAnimation();
    }

    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }




    /**
     * 上传参数
     */
    private void uploadPulseData(PulseParamTen param) {
        // Sends the parameters to the server. An error shows the failure dialog, a response starts
        // polling, and the expired-token callback does nothing here.
        HttpUtil.getInstance().measurePulseSave(param, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String msg) {
                showDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                        getString(R.string.measure_data_uploading_failed),
                        new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String msg) {
                                setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                finish();
                            }
                        });
            }

            @Override
            public void showResponse(String s) {
                startGetResultStatus();
            }
        });
    }

    /**
     * 26秒内，每3秒轮询一次
     */
    private void startGetResultStatus() {
        // The timer is built once and reused; calling start again restarts the full 26-second
        // countdown.
        if (mCountTimer == null) {
            // Polls once as soon as it starts, then about every 3 s. If no poll gets a response
            // within 26 s, onFinish shows the upload-failed dialog and returns RESULT_MEASURE_FAIL.
            mCountTimer = new CountDownTimer(26 * 1000L, 3 * 1000L) {
                @Override
                public void onTick(long l) {
                    // Each tick sends an asynchronous request without waiting for earlier ones.
                    // With 26 s and a 3 s interval, ticks fall near 0, 3, … 24 s, so up to nine
                    // requests can be in flight, and the first non-null reply decides the result.
                    getResultStatus();
                }

                @Override
                public void onFinish() {
                    // Polling is over, so replies still on their way are dropped.
                    mCountTimer = null;
                    showDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                            getString(R.string.measure_data_uploading_failed),
                            new DialogTipUtil.CommonCallback_I() {
                                @Override
                                public void onSuccess(String msg) {
                                    setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                    finish();
                                }
                            });
                }
            };
        }
        mCountTimer.start();
    }

    /**
     * 获取结果状态，measure_result为0时视为失败
     */
    private void getResultStatus() {
        HttpUtil.getInstance().getMeasurePulseResult(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
            }

            @Override
            public void showError(String s) {
            }

            @Override
            public void showResponse(String s) {
                // Once polling has ended, a late reply is dropped.
                if (s != null && mCountTimer != null) {
                    // Any non-null reply ends polling, whatever measure_result holds, so the
                    // overlay is hidden before the outcome is shown.
                    dismissLoading();
                    //测量完成
                    Map<String, Object> resultMap = jsonToMap(s);
                    // jsonToMap stores every scalar as a string, so measure_result is read as a
                    // String and parsed. For example, {"measure_result":1} gives "1". A missing or
                    // null field counts as a failure.
                    int responseVal;
                    try {
                        responseVal = Integer.valueOf((String) resultMap.get("measure_result"));
                    } catch (NumberFormatException e) {
                        responseVal = 0;
                    }
                    // Traced: "0", "abc" or a missing field give 0 and the failure dialog; "2"
                    // gives 2 and closes with RESULT_OK.
                    if (responseVal == 0) {
                        showDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                                getString(R.string.measure_data_uploading_failed),
                                new DialogTipUtil.CommonCallback_I() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                        finish();
                                    }
                                });
                    } else {
                        // RESULT_MEASURE_FAIL is returned on every failure path.
                        setResult(RESULT_OK);
                        finish();
                    }
                    // Clearing the timer here makes the null check above drop any replies still
                    // outstanding.
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                }
            }
        });
    }


    /*接受实时数据*/
    @Override
    protected void onReceiveRealTimeData(RealTimeDataItem item) {
        // Each real-time sample is added as a point on the graph line.
        mRealTimeView.addLinePoint(item);
    }

    /*接受周期性计算数据*/
    @Override
    protected void onReceivePeriodicFeatureData(List<Integer> dateGroup) {
        // Each batch of periodic feature values is added to the same graph as bubble points.
        mRealTimeView.addBubblePoint(dateGroup);
    }

    @Override
    protected void onUsbDetached() {
        super.onUsbDetached();
        // After the device is unplugged, acknowledging the dialog posts a UsbEvent on the default
        // EventBus and closes the screen without setting a result.
        showDialog = DialogTipUtil.showIKnow(this,
                getString(R.string.usb_detach_tip),
                new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String msg) {
                        EventBus.getDefault().post(new UsbEvent());
                        MeasureStepFlowActivity.this.finish();
                    }
                });

    }

    @Override
    protected boolean fitSystemWindows() {
        return false;
    }

    @Override
    protected boolean translucentStatus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly, only through the
        // confirm dialog.
        showDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks from sending requests or opening dialogs after the
        // activity is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Result polling ends with the screen.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    /**
     * Like showCancelDialog, confirming here sends the cancel command before finishing.
     */
    private void showDialog() {
        showDialog = DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel),
                getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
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


    /**
     * Converts JSON text to nested maps. Arrays become maps keyed "0", "1", … by index, nested
     * arrays and objects recurse, and scalars become strings. For example, [5,{"a":true}] gives
     * {"0":"5","1":{"a":"true"}}. Malformed JSON returns null, and text starting with neither
     * bracket is logged and returns an empty map.
     */
    Map<String, Object> jsonToMap(String json) {
        json = json.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (json.charAt(0) == '[') { //如果首字符是[，说也传递的是数组
                JSONArray jsonArr = new JSONArray(json);    //创建json数据对象

                for (int i = 0; i < jsonArr.length(); i++) {    //遍历json数组
                    Object tValue = jsonArr.get(i); //获取数组项，可能是字符串、json数组、json对象等
                    if (tValue instanceof JSONArray || tValue instanceof JSONObject) {  //若为json类型，递归转换为map
                        // Nested values are turned back into text with toString and parsed again
                        // by the recursive call.
                        map.put("" + i, jsonToMap(tValue.toString().trim()));
                    } else {    //否则，为字符串类型，直接加入map
                        // Array scalars go through getString without trimming, while object values
                        // below are trimmed.
                        map.put("" + i, jsonArr.getString(i));
                    }
                }
            } else if (json.charAt(0) == '{') {    //如果首字符是{，说也传递的是json对象
                JSONObject jsonObj = new JSONObject(json);  //创建json对象
                Iterator<String> iter = jsonObj.keys(); //获取json对象属性名的迭代器

                while (iter.hasNext()) {    //property为每个属性名
                    String property = iter.next();  //获取属性名
                    Object tValue = jsonObj.get(property);  //以属性名获取在json对象中的属性值，可能是字符串、json数组、json对象等
                    if (tValue instanceof JSONArray || tValue instanceof JSONObject) {  //若为json类型，递归转换为map
                        map.put(property, jsonToMap(tValue.toString().trim()));
                    } else {    //否则，直接转换加入map
                        // JSON null is stored as the string "null", which the result parser later
                        // counts as 0.
                        map.put(property, tValue.toString().trim());
                    }
                }
            } else {
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            return null;
        }
        return map;
    }
}
