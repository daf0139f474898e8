/*
 * Entry screen for a measurement run, with the back key disabled. On creation it fetches a token.
 * Success stores the token in HttpUtil.AuthorizationValue and asks for storage permission if it is
 * missing. Failure offers a dialog to skip or retry. The scan button connects the default USB
 * device and, once connected, opens MeasureHandsActivity. Skipping clears the measurement in
 * LanrinexManager and notifies its skip listener if one is registered.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.TYDeviceConnectCallback;
import com.lanrinex.tyusbsdk.TYError;
import com.lanrinex.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;

/**
 * 跳转页面
 *
 */
public class MainMeasureActivity extends TYUsbDeviceActivity {
    @Override
    protected int initLayoutResId() {
        return R.layout.activity_main_measure;
    }

    //关闭返回键
    @Override
    public void onBackPressed() {}


    ImageView mIvFinish;
    ImageView mIvLogo;
    ImageView mIvScan;
    TextView mTvSkip;

    @Override
    protected void init() {
        mIvFinish = findViewById(R.id.iv_finish);
        mIvLogo = findViewById(R.id.iv_logo);
        mIvScan = findViewById(R.id.tv_scan);
        mTvSkip = findViewById(R.id.tv_skip);
        // The token is requested once per creation of this screen; further requests come only from
        // the retry button of the failure dialog.
        initClick();
        getToken();
    }


    private void initClick() {

        mIvLogo.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(MainMeasureActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        mIvFinish.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        mIvScan.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                connectUSBMaiDevice();
            }
        });
        // Unlike the skip choice in the token-failure dialog, this path does not call finish, so
        // the screen stays open.
        mTvSkip.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LanrinexManager.getInstance().clearMeasure();
                if (LanrinexManager.getInstance().getSkipInterface() != null) {
                    LanrinexManager.getInstance().getSkipInterface().onSkip();
                }
            }
        });
    }


    /**
     * 正常流程，连接设备
     */
    private void connectUSBMaiDevice() {
        connectDefaultTYDevice(new TYDeviceConnectCallback() {
            @Override
            public void deviceConnectedSuccessCallback(String deviceName) {
                // The connected device name is stored in LanrinexManager and also passed to
                // MeasureHandsActivity as the "deviceName" extra.
                Toast.makeText(MainMeasureActivity.this,"已连接设备"+ deviceName,Toast.LENGTH_SHORT).show();
                LanrinexManager.getInstance().setDeviceName(deviceName);
                Intent intent = new Intent(MainMeasureActivity.this, MeasureHandsActivity.class);
                intent.putExtra("deviceName",deviceName);
                startActivity(intent);
            }

            @Override
            public void deviceConnectedFailureCallback(TYError error) {
                // Only these three errors produce a message; any other TYError leads to no action.
                if( error == TYError.NONE_USB_DEVICES){
                    Toast.makeText(MainMeasureActivity.this,"没有连接太一脉设备",Toast.LENGTH_SHORT).show();
                } else if( error == TYError.USB_AUTH_REJECTED){
                    Toast.makeText(MainMeasureActivity.this,"您拒绝连接该设备",Toast.LENGTH_SHORT).show();
                } else if( error == TYError.DEVICE_ALREADY_CONNECTED){
                    Toast.makeText(MainMeasureActivity.this,"您已连接该设备",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getToken(){
        // The result arrives through HttpImpl, as showError with a message or showResponse with
        // the token string.
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String s) {
                // The left button skips the measurement and closes this screen. The right button
                // calls getToken again, so each further failure opens a new dialog, with no retry
                // limit.
                DialogTipUtil.showSelectDialog(MainMeasureActivity.this, getString(R.string.dialog_tip_tip), getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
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
            public void showResponse(String response) {
                // The response is stored as the authorization value before the permission check,
                // so it is kept even if storage access is later refused.
                HttpUtil.AuthorizationValue = response;
                if (ActivityCompat.checkSelfPermission(MainMeasureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Uses the default request code 1, and the answer goes to the
                    // onRequestPermissionsResult override in this class.
                    popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This replaces the base handler, so onPermissionGet never runs here. Any request code
        // that is denied or cancelled shows the storage tip again while the system can still ask,
        // so a permanent or automatic denial ends the loop.
        if ((grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }

    }
}
