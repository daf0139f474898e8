/*
 * Runs the two-hand pulse measurement screen from connecting the USB device to handing back a
 * combined result. init asks the user to authorise the device, connectUSBMaiDevice connects it,
 * and getMainToken fetches an auth token into HttpUtil.AuthorizationValue. Each hand then gets a
 * fresh measure id from getLeftUUID or getRightUUID and is measured in MeasureStepFlowActivity.
 * onActivityResult records the returned ids and updateMeasureStatus redraws the buttons. submit
 * passes through saveMai and getCombinedReportDesc, which store a PulseResult in LanrinexManager
 * and reset the screen. retryType holds which request to replay after getToken refreshes an
 * expired token.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.TYDeviceConnectCallback;
import com.lanrinex.tyusbsdk.TYDeviceSoftware;
import com.lanrinex.tyusbsdk.TYError;
import com.lanrinex.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.pulse.EventTestMaiMessage;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseResult;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.tyusbsdk.pulse.util.QTimeUtil;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.TimeUnit;

/**
 * Lets the user measure the left and right hand in either order, redo a hand, or submit with only
 * one hand measured after confirming.
 */
public class MeasureHandsActivity extends TYUsbDeviceActivity {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell which hand a
     * returning measurement belongs to.
     */
    public static final int REQUEST_MEASURE_LEFT = 101;
    public static final int REQUEST_MEASURE_RIGHT = 102;
    /**
     * Result code that MeasureStepFlowActivity returns on a failed measurement; onActivityResult
     * turns it into the red "failed" label.
     */
    public static final int RESULT_MEASURE_FAIL = 203;
    /**
     * Values for retryType that name the request getToken replays once a fresh token arrives. A
     * retryType of 0 means nothing is pending.
     */
    private static final int RETRY_LEFT = 201;
    private static final int RETRY_RIGHT = 202;
    private static final int RETRY_SAVE = 203;
    private String currentDevice;

    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvSubmit;

    private TextView mtvTypeLeft;
    private TextView mtvTypeRight;
    /**
     * Set just before getToken is called after an expired-token or error response, and cleared to
     * 0 when the replayed request succeeds.
     */
    private int retryType = 0;
    /**
     * Measure ids of the hands measured in this round, or null if not yet measured. They decide
     * the button states, the single-hand prompt, and the LEFT/RIGHT/DOUBLE type of the result.
     */
    private String leftMaiId;
    private String rightMaiId;
    private boolean fixMode = false;

    private String singleUrl = "https://pulse.example/report.html#/single";

    private LinearLayout backBtn;


    @Override
    protected void init() {
        backBtn = findViewById(R.id.ll_back);
        mTvLeft = findViewById(R.id.tv_left);
        mTvRight = findViewById(R.id.tv_right);
        mtvTypeLeft = findViewById(R.id.tv_type_left);
        mtvTypeRight = findViewById(R.id.tv_type_right);
        mTvSubmit = findViewById(R.id.tv_submit);

        // Nothing connects until the user confirms this dialog, so every later step waits on the
        // device permission prompt.
        showConnectDialog();
        backBtn.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                disconnectCurrentTYDevice();
                finish();
            }
        });
        // throttleFirst passes the first tap and drops any further taps within one second, so a
        // double tap cannot start two saves.
        RxView.clicks(mTvSubmit).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                submit();
            }
        });
        // With both ids null at start, this enables both hand buttons and disables submit.
        updateMeasureStatus();
        // Registered here and unregistered in onDestroy, so EventTestMaiMessage posts reach
        // onEventTestMai only while this screen exists.
        EventBus.getDefault().register(this);
    }

    // LanrinexManager.toGoMeasure: 0 左手，1 右手；不论该手是否已测过，都取新的测量id开始测量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTestMai(EventTestMaiMessage message) {
        // Code 0 selects the left hand, and any other code selects the right hand.
        if (message.code == 0) {
            getLeftUUID();
        } else {
            getRightUUID();
        }
    }

    private void showConnectDialog() {
        DialogTipUtil.showConnectDialog(this, "测脉时需要同意授权脉诊设备！", new DialogTipUtil.CommonCallback_I() {
            @Override
            public void onSuccess(String message) {
                connectUSBMaiDevice();
            }
        });
    }

    private void connectUSBMaiDevice() {
        // On success the device is queried for version and status, and then the token is fetched.
        // On failure the user chooses between skipping the measurement and reconnecting.
        connectDefaultTYDevice(new TYDeviceConnectCallback() {
            @Override
            public void deviceConnectedSuccessCallback(String deviceId) {
                sendDeviceVersionCommand();
                sendDeviceStatusCommad();
                currentDevice = deviceId;
                // Fixed model string written to the shared USBDataTemp singleton, alongside the
                // versions that onDeviceReceiveVersion stores.
                USBDataTemp.getInstance().device_model = "D5FBAF0E145E";
                getMainToken();
            }

            @Override
            public void deviceConnectedFailureCallback(TYError error) {
                // Retry calls connectUSBMaiDevice again, which can show this dialog again on each
                // failure, so the loop ends only on success or skip.
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), "无法连接脉诊设备。是否跳过脉诊？", R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        // Skipping clears the manager's measurement state, notifies the host app
                        // through its skip callback if one is set, and closes the screen.
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        connectUSBMaiDevice();
                    }
                });
            }
        });
    }

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_hands;
    }

    @Override
    protected void onUsbDetached() {
        // Unplugging the device ends the whole flow. onDestroy then runs the disconnect and the
        // EventBus unregistration.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disconnect runs before super.onDestroy, while the base activity's device handling is
        // still in place.
        disconnectCurrentTYDevice();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onDeviceReceiveVersion(TYDeviceSoftware deviceSoftware) {
        // Reply to sendDeviceVersionCommand. The three versions are kept as strings in
        // USBDataTemp, and the third is cast to int before its conversion.
        USBDataTemp.getInstance().hardware_version = deviceSoftware.yjversion + "";
        USBDataTemp.getInstance().firmware_version = deviceSoftware.gjversion + "";
        USBDataTemp.getInstance().alg_version = (int) deviceSoftware.sjversion + "";
    }

    @Override
    protected void onDeviceReceiveStatus(int status) {

    }


    /**
     * First token fetch after connecting. Its retry goes through getToken, and with retryType
     * still 0 that only stores the token; the autoTest step below does not run on that path.
     */
    private void getMainToken() {
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String message) {
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        //跳过脉诊
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getToken();
                    }
                });
            }

            @Override
            public void showResponse(String str) {
                // Static token used by later HttpUtil requests and embedded as access_session in
                // the report URL.
                HttpUtil.AuthorizationValue = str;
                // Missing storage permission only shows a tip and does not stop the flow;
                // onRequestPermissionsResult shows the tip again if the user refuses.
                if (ActivityCompat.checkSelfPermission(MeasureHandsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
                }
                // LanrinexManager.toDirectMeasure: 连接并登录后直接测量指定的手
                if (getIntent().getBooleanExtra("autoTest", false)) {
                    // Extras set by the launching side make the measurement start right after
                    // login, for example isAutoTestLeftHand=false posts code 1 and so runs
                    // getRightUUID. The left hand is the default.
                    onEventTestMai(new EventTestMaiMessage(getIntent().getBooleanExtra("isAutoTestLeftHand", true) ? 0 : 1));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is handled the same way. An empty result or a denied first permission
        // re-shows the storage tip.
        if (grantResults.length == 0 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }
    }

    /**
     * Token refresh used after an expired-token or error response. On success it replays the
     * request recorded in retryType.
     */
    private void getToken() {
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {

            @Override
            public void showError(String message) {
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getToken();
                    }
                });
            }

            @Override
            public void showResponse(String str) {
                HttpUtil.AuthorizationValue = str;
                // Example: getLeftUUID reports an expired token, sets retryType=201 and calls this
                // method. The switch then calls getLeftUUID again, whose success resets retryType
                // to 0. A retryType of 0 matches no case.
                switch (retryType) {
                    case RETRY_LEFT:
                        getLeftUUID();
                        break;
                    case RETRY_RIGHT:
                        getRightUUID();
                        break;
                    case RETRY_SAVE:
                        saveMai();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The id is read back from USBDataTemp.measure_id, which getLeftUUID/getRightUUID set
        // before launching the measurement. Any result other than RESULT_OK or
        // RESULT_MEASURE_FAIL, such as a cancel, leaves the labels unchanged.
        if (requestCode == REQUEST_MEASURE_LEFT) {
            if (resultCode == RESULT_OK) {
                // 左手脉诊成功
                leftMaiId = USBDataTemp.getInstance().measure_id;
                fixMode = true;
                mtvTypeLeft.setText(R.string.measure_succeed_tip);
                mtvTypeLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_green_border_3dp));
            } else if (resultCode == RESULT_MEASURE_FAIL) {
                // 左手脉诊失败
                mtvTypeLeft.setText(R.string.measure_failed_tip);
                mtvTypeLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_red_border_3dp));
            }
            // Runs for every result, so the buttons reflect the current ids even after a failure
            // or cancel.
            updateMeasureStatus();
        } else if (requestCode == REQUEST_MEASURE_RIGHT) {
            if (resultCode == RESULT_OK) {
                // 右手脉诊成功
                rightMaiId = USBDataTemp.getInstance().measure_id;
                fixMode = true;
                mtvTypeRight.setText(R.string.measure_succeed_tip);
                mtvTypeRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_green_border_3dp));
            } else if (resultCode == RESULT_MEASURE_FAIL) {
                // 右手脉诊失败
                mtvTypeRight.setText(R.string.measure_failed_tip);
                mtvTypeRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_red_border_3dp));
            }
            updateMeasureStatus();
        }
    }

    /**
     * Returns the screen to its starting state after a combined result is stored, so a new round
     * starts with no ids and with submit disabled.
     */
    private void resetToMeasure() {
        leftMaiId = null;
        rightMaiId = null;
        // 显示去测脉
        mtvTypeLeft.setText("");
        mtvTypeLeft.setBackground(null);
        mtvTypeRight.setText("");
        mtvTypeRight.setBackground(null);
        fixMode = false;
        updateMeasureStatus();
    }

    /**
     * Asks the server for a fresh measure id, then opens the step flow for hand 0 with that id.
     * Calling it again for an already measured hand starts a new measurement, and success replaces
     * leftMaiId.
     */
    private void getLeftUUID() {
        HttpUtil.getInstance().getUUID(new TokenOverDueHttpImpl<String>() {
            @Override
            public void showResponse(String str) {
                retryType = 0;
                // Written to USBDataTemp before launching, because onActivityResult reads the id
                // back from there rather than from the returned Intent.
                USBDataTemp.getInstance().measure_id = str;
                Intent intent = new Intent(MeasureHandsActivity.this, MeasureStepFlowActivity.class);
                intent.putExtra("measureId", str);
                intent.putExtra("hand", 0);
                startActivityForResult(intent, REQUEST_MEASURE_LEFT);
            }

            @Override
            public void overdue() {
                // An expired token is refreshed through getToken, which calls this method again.
                retryType = RETRY_LEFT;
                getToken();
            }

            @Override
            public void showError(String message) {
                // On error, retryType is also recorded, so a later getToken success repeats this
                // request if it is still pending.
                retryType = RETRY_LEFT;
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getLeftUUID();
                    }
                });

            }
        });
    }

    /**
     * Mirror of getLeftUUID for hand 1: the same id storage and retry rules, with RETRY_RIGHT and
     * REQUEST_MEASURE_RIGHT.
     */
    private void getRightUUID() {
        HttpUtil.getInstance().getUUID(new TokenOverDueHttpImpl<String>() {
            @Override
            public void showResponse(String str) {
                retryType = 0;
                USBDataTemp.getInstance().measure_id = str;
                Intent intent = new Intent(MeasureHandsActivity.this, MeasureStepFlowActivity.class);
                intent.putExtra("measureId", str);
                intent.putExtra("hand", 1);
                startActivityForResult(intent, REQUEST_MEASURE_RIGHT);
            }

            @Override
            public void overdue() {
                retryType = RETRY_RIGHT;
                getToken();
            }

            @Override
            public void showError(String message) {
                retryType = RETRY_RIGHT;
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getRightUUID();
                    }
                });
            }
        });
    }

    /**
     * submit is only reachable when updateMeasureStatus has enabled the button, that is, with at
     * least one hand measured.
     */
    private void submit() {

        // With one hand missing, the user must confirm a single-hand save. The dialog's left
        // button saves and its right button just closes it.
        if (leftMaiId == null || rightMaiId == null) {
            DialogTipUtil.showSingleHandDialog(MeasureHandsActivity.this, new DialogTipUtil.OptionClickCallback_I() {

                @Override
                public void leftClick() {
                    saveMai();
                }

                @Override
                public void rightClick() {

                }
            });
        } else {
            saveMai();
        }
    }

    /**
     * Sends both ids in one request, and one of them may be null. The returned combined id then
     * fetches the report description.
     */
    private void saveMai() {
        HttpUtil.getInstance().saveCombined(leftMaiId, rightMaiId, new TokenOverDueHttpImpl<String>() {

            @Override
            public void overdue() {
                retryType = RETRY_SAVE;
                getToken();
            }

            @Override
            public void showError(String message) {
                retryType = RETRY_SAVE;
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {

                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        saveMai();
                    }
                });
            }

            @Override
            public void showResponse(String combinedId) {
                // The save succeeded, so any pending retry is cleared before the report step.
                retryType = 0;
                getCombinedReportDesc(combinedId);
            }
        });
    }


    /**
     * Recomputes the button states from the two ids. A measured hand's button is shown dark, and
     * tapping it only shows a toast pointing at the other hand. An unmeasured hand's button is
     * light and starts a measurement.
     */
    private void updateMeasureStatus() {
        // With both hands measured, both buttons are disabled and submit is the only action left.
        if (!TextUtils.isEmpty(leftMaiId) && !TextUtils.isEmpty(rightMaiId)) {
            // 左右都测完
            mTvLeft.setEnabled(false);
            mTvRight.setEnabled(false);
            leftDark();
            rightDark();
            mTvSubmit.setEnabled(true);
        } else if (!TextUtils.isEmpty(leftMaiId)) {
            // 只测了左手
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftDark();
            rightLight();
            // Each call adds new RxView click subscriptions with a one-second throttle, placed
            // after the setEnabled calls above.
            RxView.clicks(mTvLeft).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    Toast.makeText(MeasureHandsActivity.this, getString(R.string.measure_right_tip_1), Toast.LENGTH_SHORT).show();
                }
            });
            RxView.clicks(mTvRight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getRightUUID();
                }
            });
            // One measured hand is enough to enable submit, which leads to the single-hand
            // confirmation.
            mTvSubmit.setEnabled(true);
        } else if (!TextUtils.isEmpty(rightMaiId)) {
            // 只测了右手
            LogUtil.w("MainActivityB updateMeasureStatus DOUBLE", "left  null");
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftLight();
            rightDark();

            RxView.clicks(mTvLeft).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getLeftUUID();
                }
            });
            RxView.clicks(mTvRight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    Toast.makeText(MeasureHandsActivity.this, getString(R.string.measure_left_tip_1), Toast.LENGTH_SHORT).show();
                }
            });
            mTvSubmit.setEnabled(true);
        } else {
            // 啥都没测
            LogUtil.w("MainActivityB updateMeasureStatus DOUBLE", "left  null");
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftLight();
            rightLight();
            RxView.clicks(mTvLeft).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getLeftUUID();
                }
            });
            RxView.clicks(mTvRight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getRightUUID();
                }
            });
            // With nothing measured, submit stays disabled, so saveMai cannot send two null ids
            // from here.
            mTvSubmit.setEnabled(false);
        }
    }

    /**
     * These four helpers restyle a hand button. Light (white text on the filled background) marks
     * a hand still to measure, and dark (violet text on the bordered background) marks a measured
     * hand.
     */
    private void leftLight() {
        mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.white));
        mTvLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_fab_orange_normal));
    }

    private void leftDark() {
        mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.violet));
        mTvLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_fab_orange_border));
    }

    private void rightLight() {
        mTvRight.setTextColor(ContextCompat.getColor(this, R.color.white));
        mTvRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_fab_orange_normal));
    }

    private void rightDark() {
        mTvRight.setTextColor(ContextCompat.getColor(this, R.color.violet));
        mTvRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_fab_orange_border));
    }

    /**
     * Fetches the description for the saved combined id and then completes the round. It opens
     * SuccessActivity, builds the report URL and PulseResult, stores it in LanrinexManager, and
     * resets the screen.
     */
    public void getCombinedReportDesc(String combinedId) {
        HttpUtil.getInstance().getCombinedDesc(combinedId, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String message) {
                DialogTipUtil.showSelectDialog(MeasureHandsActivity.this, getString(R.string.dialog_tip_tip), MeasureHandsActivity.this.getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null) {
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        // The retry reuses the same combined id, so the save is not repeated.
                        getCombinedReportDesc(combinedId);
                    }
                });
            }

            @Override
            public void showResponse(String desc) {
                // SuccessActivity receives the combined id under the same "measureId" extra key
                // that the step flow uses for a single-hand id.
                startActivity(new Intent(MeasureHandsActivity.this, SuccessActivity.class)
                        .putExtra("measureId", combinedId));

                // The report URL carries the combined id, the current token and the app id as
                // query parameters, in that order.
                String url = "https://pulse.example/";
                url += "report.html#/?";
                url += "mid=" + combinedId
                        + "&access_session=" + HttpUtil.AuthorizationValue
                        + "&appId=" + LanrinexManager.getInstance().getAppId();

                // The type follows which ids are non-null. For example, leftMaiId="a" with
                // rightMaiId=null gives "LEFT". Both null would leave it empty, but the disabled
                // submit button keeps this method from being reached that way.
                String type = "";
                if (leftMaiId != null && rightMaiId != null) {
                    type = "DOUBLE";
                } else if (leftMaiId != null) {
                    type = "LEFT";
                } else if (rightMaiId != null) {
                    type = "RIGHT";
                }

                // The result is stored as a string together with the current time from QTimeUtil,
                // so the host app reads it from LanrinexManager rather than through an activity
                // result.
                String result = PulseResult.create(combinedId, url, type, QTimeUtil.toDatetimeStr(), desc).toString();
                LanrinexManager.getInstance().setPulseResult(result);

                // Clearing the ids only after the type is computed keeps the type correct. Doing
                // it earlier would always give an empty type.
                resetToMeasure();
            }
        });
    }

}
