/*
 * Base screen for a USB measuring device. It binds to a local USB service, turns the service's
 * numbered messages into overridable hooks, and runs a timed measurement. Rows of MAI data arrive
 * through the handler into two buffers: a newest-first window that drives a drop-mode state
 * machine, and a CSV list that is later written to external storage and uploaded to OSS. Command
 * methods reach the device through the binder, so they need the service to be connected first.
 * Storage and internet permissions are checked at creation, and an upload that is waiting for
 * permission results is parked until they arrive.
 */
package com.lanrinex.tyusbsdk;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.opencsv.CSVWriter;
import com.lanrinex.tyusbsdk.pulse.bean.RealtimeWaveItem;
import com.lanrinex.tyusbsdk.pulse.ui.BaseActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses override the empty protected hooks to receive device events and measurement progress,
 * and call the public command methods to drive the device.
 */
public class TYUsbDeviceActivity extends BaseActivity                 {

    /**
     * Replaced on every resume, so the service always posts to the handler of the current binding.
     */
    private MessageHandler mHandler;

    /**
     * Current service binding; its usbBinder field is null until onServiceConnected runs.
     */
    private UsbConnection usbConnection;

    /**
     * Non-null while a measurement countdown runs; sendMeasureCommand and uploadCSV also use it as
     * an in-progress guard.
     */
    private CountTimer countTimer;

    /**
     * Total measurement length in ms; read when a CountTimer is built and on each tick to compute
     * elapsed time.
     */
    private long measureTime;

    /**
     * Interval in ms for timer ticks and also the repost delay of measureRunnable.
     */
    private long measureTickTime;

    /**
     * Set by the last start command and chooses how onReceiveMaiData buffers rows; null before any
     * command, which takes the non-drop path.
     */
    private MeasureType measureType;

    /**
     * Newest-first window of at most 25 rows, filled only in drop mode; index 0 is the latest row.
     */
    private List<String[]> recentData;
    /**
     * Rows in arrival order that uploadCSVAction writes; it is cleared only after a successful
     * file write, so rows from several runs can pile up.
     */
    private List<String[]> csvData;

    /**
     * BEFORE is used for runtime permission dialogs; AFTER is used for the all-files settings
     * screen and the API 30+ internet request.
     */
    private int BEFORE_M_REQUEST_CODE = 100;
    private int AFTER_M_REQUEST_CODE = 101;
    /**
     * Last known grant states; all three must be true before a parked upload is resumed from a
     * result callback.
     */
    private boolean write_access = false;
    private boolean read_access = false;
    private boolean internet_access = false;

    // CSV上传临时使用
    private CsvUploadItem tempItem;

    /**
     * Set when the drop-mode timer finishes; START_MEASURE can advance only once this is true.
     */
    private boolean isMeasureTimeOver = false;

    // 当前测量状态
    private RealTimeMeasureStatus currentMeasureStatus = null;

    @Override
    protected int initLayoutResId() {
        return 0;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buffers are created here, before the first resume binds the service, so incoming
        // rows always have a list to go into.
        super.onCreate(savedInstanceState);
        recentData = new ArrayList<>();
        csvData = new ArrayList<>();
        // Defaults: 102000 ms total with a 200 ms tick, which gives about 510 ticks per run.
        setMeasureTotalTime(102000);
        setMeasureTickTime(200);

        // Also creates the data folder before any permission is asked for.
        checkPermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates a fresh handler and connection and binds again, so the service
        // posts to this screen; the earlier binding is released once the new one is made.
        UsbConnection earlier = usbConnection;
        initConnectionHandle();
        if (earlier != null) {
            unbindService(earlier);
        }
    }

    @Override
    protected void onDestroy() {
        // The binding may still be null if the activity is destroyed before its first resume; the
        // null check skips cleanup in that case.
        super.onDestroy();
        if (usbConnection != null) {
            // The stop command is sent before unbinding because it goes through the binder held by
            // this connection.
            sendCancelMeasureCommand();
            unbindService(usbConnection);
            usbConnection = null;
        }
    }
    
    // 设置测量时间参数
    protected void setMeasureTotalTime(long millisSeconds){
        // Set this before starting a measurement; a change made mid-run shifts the elapsed time
        // reported by later ticks.
        measureTime = millisSeconds;
    }

    protected void setMeasureTickTime(long millisSeconds){
        // Changing this also changes how often measureRunnable polls once it is running.
        measureTickTime = millisSeconds;
    }

    // 获取测量时间参数
    public long getMeasureTotalTime(){
        return measureTime;
    }

    public long getMeasureTickTime(){
        return measureTickTime;
    }


    // 监听Usb设备是否连接上和断开连接
    protected void onUsbAttached() {
    }

    /**
     * Called after usbDetached has already stopped the timer and the periodic check.
     */
    protected void onUsbDetached() {
    }

    // 监听当前连接设备的权限
    protected void onDevicePermissionGranted() {
    }

    /**
     * Called for message code 3.
     */
    protected void onDevicePermissionRejected() {
    }

    // 监听当前USB设备是否连接成功
    protected void onDeviceConnectedSuccessfully() {
    }

    // 连接当前USB设备失败
    protected void onDeviceConnectFailed() {
    }

    // 收到设备传回的状态
    protected void onDeviceReceiveStatus(int type) {
    }

    // 接收设备的版本号接口
    protected void onDeviceReceiveVersion(TYDeviceSoftware device) {
    }

    // 接收设备名称
    protected void onDeviceReceiveName(String deviceName) {

    }

    // 接收到测量状态的变化
    protected void onMeasureStatusChanged(RealTimeMeasureStatus status){

    }

    // 接收到非测量状态下的数据
    protected void onMeasureInOtherStatus(String[] maiData){

    }

    // MAI数据接收   currentTime: 已测量时间(ms)   totalTime: 总测量时间(ms)
    protected void onMeasureDataReceived(long currentTime,long totalTime,String[] maiData) {

    }

    //测量完成
    protected void onMeasureFinished() {

    }

    // 释放Timer测量时间定时器
    private void usbDetached() {
        // The periodic check is stopped even when the timer has already finished.
        measureHandler.removeCallbacks(measureRunnable);
        if (countTimer != null){
            countTimer.cancel();
            countTimer = null;
        }
        // The hook runs last, so an override already sees the timer cleared.
        onUsbDetached();
    }

    // 初始化Service
    private void initConnectionHandle() {
        // The handler is created on the calling thread, which is the main thread during onResume,
        // so service messages are handled there.
        mHandler = new MessageHandler(this);
        usbConnection = new UsbConnection(mHandler);
        Intent serviceIntent = new Intent(this, TYUsbDeviceService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // onServiceConnected, not within this call.
        bindService(serviceIntent, usbConnection, BIND_AUTO_CREATE);
    }

    /*******************************************************************************************************
     *                                          USB设备信号接收 MessageHandler
     *******************************************************************************************************/

    // 处理Service发来的USB设备消息
    private static class MessageHandler extends Handler {

        /**
         * A static class with a weak reference lets messages still in the queue avoid keeping a
         * finished activity alive.
         */
        private final WeakReference<TYUsbDeviceActivity> mActivity;

        private MessageHandler(TYUsbDeviceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * The msg.obj type depends on the code: 6 List<String>, 7 RealTimeDataItem, 8 Integer, 9
         * TYDeviceSoftware, 10 String, 11 and 12 List<Integer>, 13 RealtimeWaveItem. A different
         * type throws ClassCastException at the cast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 新USB设备加载
                    mActivity.get().onUsbAttached();
                    break;
                case 1: // USB设备连接断开
                    // Goes through usbDetached rather than straight to the hook, so timer cleanup
                    // happens first.
                    mActivity.get().usbDetached();
                    break;
                case 2: // 已经获得当前USB设备的权限
                    mActivity.get().onDevicePermissionGranted();
                    break;
                case 3: // 没有获得当前USB设备的权限
                    mActivity.get().onDevicePermissionRejected();
                    break;
                case 4: // 设备连接成功
                {
                    mActivity.get().onDeviceConnectedSuccessfully();
                }
                    break;
                case 5: // 当前USB设备连接失败
                    mActivity.get().onDeviceConnectFailed();
                    break;
                case 6:
                    // MAI rows are buffered and fed to the drop-mode state machine before any hook
                    // sees them.
                    mActivity.get().onReceiveMaiData((List<String>) msg.obj);
                    break;
                case 7:
                    mActivity.get().onReceiveRealTimeData((RealTimeDataItem) msg.obj);
                    break;
                case 8: // 收到设备状态
                    mActivity.get().onDeviceReceiveStatus((Integer) msg.obj);
                    break;
                case 9: {
                    mActivity.get().onDeviceReceiveVersion((TYDeviceSoftware) msg.obj);
                }
                    break;
                case 10: {
                    //只接收传递Usb Callback
                    if (mActivity.get().usbConnection.usbBinder.getDeviceConnectCallback() != null){
                        mActivity.get().usbConnection.usbBinder.getDeviceConnectCallback().deviceConnectedSuccessCallback((String) msg.obj);
                    }
                }
                    break;
                case 11: {
                    mActivity.get().onReceivePeriodicFeatureData((List<Integer>)msg.obj);
                }
                    break;
                case 12:{
                    mActivity.get().onReceiveAmplitudeData((List<Integer>)msg.obj);
                }
                    break;
                case 13: {
                    mActivity.get().onRealTimeWaveGet((RealtimeWaveItem) msg.obj);
                }
                default:
                    break;
            }
        }

    }

    /*******************************************************************************************************
     *                                          USB设备连接 UsbConnection
     *******************************************************************************************************/

    private class UsbConnection implements ServiceConnection {

        /**
         * Handed to the service on connect; that is how service messages reach this activity.
         */
        private MessageHandler handler;

        /**
         * Every command method goes through this; it stays null until the service connects.
         */
        private TYUsbDeviceService.TYUsbBinder usbBinder;

        private TYUsbDeviceService usbService;

        public UsbConnection(MessageHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only because the service is bound locally in the same process and
            // returns its own binder class.
            usbBinder = (TYUsbDeviceService.TYUsbBinder) iBinder;
            usbService = usbBinder.getService();
            // From here on, the service posts its numbered messages to this connection's handler.
            usbService.setHandler(handler);
            LogUtils.d("------TYUsbActivity Bind------");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only logs; the binder and service fields keep their last values.
            LogUtils.d("------TYUsbActivity UnBind------");
        }

    }

    /**
     * Created during field initialisation on the main thread; it posts only measureRunnable.
     */
    Handler measureHandler = new Handler();

    // 周期性检查：开始测量后启动计时器，其他状态下回调最新数据
    Runnable measureRunnable = new Runnable() {

        // The runnable polls once per tick. Before START_MEASURE it reports the newest row; at
        // START_MEASURE it builds a countdown timer whenever none exists.
        @Override
        public void run() {
            // Any status other than START_MEASURE, including null, takes this path; with an empty
            // window nothing is reported.
            if (currentMeasureStatus != RealTimeMeasureStatus.START_MEASURE) {
                if (recentData.size() > 0) {
                    onMeasureInOtherStatus(recentData.get(0));
                }
            } else {
                // A timer is built only when none exists, so ticks during a running countdown do
                // not restart it.
                if (countTimer == null) {
                    countTimer = new CountTimer(measureTime, measureTickTime, new CallbackInterface() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            LogUtils.d("Timer onTick");
                            LogUtils.d("Time Left:" + millisUntilFinished);
                            if (csvData.size() > 0) {
                                String[] updatedData = csvData.get(csvData.size() - 1);
                                LogUtils.d(Arrays.toString(updatedData));
                                // Elapsed time is total minus remaining: with 102000 total and
                                // 101800 left, 200 ms is reported along with the most recent CSV
                                // row.
                                onMeasureDataReceived(measureTime - millisUntilFinished, measureTime, updatedData);
                            }
                        }

                        @Override
                        public void onFinish() {
                            LogUtils.d("Timer onFinish");
                            // Ending here does not finish the run; checkMeasureStatus does that on
                            // the next MAI row, once isMeasureTimeOver is true.
                            countTimer = null;

                            isMeasureTimeOver = true;
                        }
                    });
                    countTimer.start();

                }
            }
            // Reposts itself, so polling continues until sendCancelMeasureCommand or usbDetached
            // removes it; the first call comes directly from sendMeasureWaitCommand.
            measureHandler.postDelayed(measureRunnable, measureTickTime);
        }
    };



    /*******************************************************************************************************
     *                                          Usb Device Command
     *******************************************************************************************************/

    /**
     * 发送查询手环状态指令
     */
    public void sendDeviceStatusCommad() {
        // The connection check runs when the delayed code executes, 500 ms later, not at call
        // time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (usbConnection.usbBinder.getSerialDeviceConnected()) {
                    usbConnection.usbBinder.sendDeviceStatusCommad();
                }
            }
        }, 500);
    }

    public void startMeasure(HandType hType, MeasureType mType) {
        // DROP_TYPE waits for the state machine to start the device; any other type starts an
        // immediate timed run.
        if (mType == MeasureType.DROP_TYPE) {
            sendMeasureWaitCommand(hType);
        } else {
            sendMeasureCommand(hType);
        }
    }

    /**
     * 发送启动步态测量指令，并启动测量计时器
     */
    public void sendMeasureCommand(HandType handType) {
        // Set before the delay, so rows arriving during the 500 ms are already added to csvData.
        measureType = MeasureType.STEP_TYPE;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A run already counting down keeps its timer and no commands are sent.
                if (countTimer == null) {
                    if (usbConnection.usbBinder.getSerialDeviceConnected()) {
                        // The wait and start commands are sent back to back, so the device starts
                        // without the drop-mode state machine.
                        usbConnection.usbBinder.sendMeasureWaitCommand(handType);
                        usbConnection.usbBinder.sendMeasureStartCommand();
                        // Unlike drop mode, this timer's onFinish stops the device and reports
                        // completion on its own.
                        countTimer = new CountTimer(measureTime, measureTickTime, new CallbackInterface() {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                LogUtils.d("Timer onTick");
                                LogUtils.d("Time Left:" + millisUntilFinished);
                                if (csvData.size() > 0) {
                                    String[] updatedData = csvData.get(csvData.size() - 1);
                                    LogUtils.d(Arrays.toString(updatedData));
                                    onMeasureDataReceived(measureTime - millisUntilFinished, measureTime, updatedData);
                                }
                            }

                            @Override
                            public void onFinish() {
                                LogUtils.d("Timer onFinish");
                                countTimer = null;
                                sendCancelMeasureCommand();
                                onMeasureFinished();
                            }
                        });
                        countTimer.start();
                    }
                }
            }
        }, 500);
    }

    /**
     * 发送启动步态测量但不触发测量的指令
     */
    public void sendMeasureWaitCommand(HandType handType) {
        // Drop mode: the device is only armed here, and checkMeasureStatus later sends the start
        // command.
        measureType = MeasureType.DROP_TYPE;
        // A new drop measurement starts the state machine over.
        currentMeasureStatus = null;
        isMeasureTimeOver = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (usbConnection.usbBinder.getSerialDeviceConnected()) {
                    usbConnection.usbBinder.sendMeasureWaitCommand(handType);
                }
                // Runs the poll once directly; it then reposts itself every tick. The run happens
                // even when the device is not connected.
                measureRunnable.run();
            }
        }, 500);
    }

    /**
     * 发送启动测量指令
     */
    public void sendMeasureStartCommand() {
        // Called by checkMeasureStatus when the status reaches START_MEASURE.
        if (usbConnection.usbBinder.getSerialDeviceConnected()) {
            usbConnection.usbBinder.sendMeasureStartCommand();
        }
    }

    /**
     * 发送停止测量指令
     */
    public void sendCancelMeasureCommand() {
        // Sent at once, with no delay; used by onDestroy, by a finished step-mode timer and by the
        // delayed END_MEASURE step.
        if (usbConnection.usbBinder.getSerialDeviceConnected()) {
            usbConnection.usbBinder.sendCancelMeasureCommand();
        }

        // The state machine fields are left unchanged; only the timer and the periodic check are
        // torn down. The check is removed even when the timer has already finished.
        measureHandler.removeCallbacks(measureRunnable);
        if(countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    /**
     * 发送查询版本指令
     */
    public void sendDeviceVersionCommand() {
        // Delayed by 500 ms like the status query, and checked for a connection when it runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (usbConnection.usbBinder.getSerialDeviceConnected()) {
                    usbConnection.usbBinder.sendDeviceVersionCommand();
                }
            }
        }, 500);
    }

    /**
     * 发送更新设备指令
     */
    public void sendDeviceUpdateCommand() {
        if (usbConnection.usbBinder.getSerialDeviceConnected()) {
            usbConnection.usbBinder.sendDeviceUpdateCommand();
        }
    }


    /**
     * 获取当前设备名称
     */
    public String getDeviceName() {
        // Gives an empty name when no serial device is connected.
        if (usbConnection.usbBinder.getSerialDeviceConnected()) {
            return usbConnection.usbBinder.getDeviceName();
        }
        return "";
    }

    /**
     * 获取当前设备佩戴手
     */
    public HandType getCurrentHand(){
        // No connection check; only the bound binder is needed.
        return usbConnection.usbBinder.getCurrentHand();
    }


    /*******************************************************************************************************
     *                                          Mai Data Get
     *******************************************************************************************************/

    /**
     * 接收MAI数据
     */
    private void onReceiveMaiData(List<String> maiDataArray) {
        // In drop mode a full window drops its oldest row, at index 24, and inserts the new row at
        // index 0, so the size stays at 25.
        if (measureType == MeasureType.DROP_TYPE) {
            if (recentData.size() < 25) {
                recentData.add(0, maiDataArray.toArray(new String[maiDataArray.size()]));
            } else {
                recentData.remove(recentData.size() - 1);
                recentData.add(0, maiDataArray.toArray(new String[maiDataArray.size()]));
            }
            // Only rows that arrive after START_MEASURE are kept for the CSV.
            if (currentMeasureStatus == RealTimeMeasureStatus.START_MEASURE) {
                csvData.add(maiDataArray.toArray(new String[maiDataArray.size()]));
            }
            // The state machine is checked once per incoming row and makes at most one transition
            // each time.
            checkMeasureStatus();
        } else {
            // In step mode, or before any command, every row goes to the CSV.
            csvData.add(maiDataArray.toArray(new String[maiDataArray.size()]));
        }
    }

    /**
     * 实时检查测量状态
     */
    private void checkMeasureStatus() {
        // Column 98 of each row must parse with Integer.valueOf. The first row moves a null status
        // to WAITING_INFLATE.
        if (currentMeasureStatus == null) {
            currentMeasureStatus = RealTimeMeasureStatus.WAITING_INFLATE;
            onMeasureStatusChanged(RealTimeMeasureStatus.WAITING_INFLATE);
        } else if (currentMeasureStatus == RealTimeMeasureStatus.WAITING_INFLATE) {
            // Waits for a full 25-row window, then needs the newest value above 25000; for
            // example, 25001 moves on and 25000 does not.
            if (recentData.size() == 25) {
                String[] currentMaiData = recentData.get(0);
                if (Integer.valueOf(currentMaiData[98]) > 25000) {
                    currentMeasureStatus = RealTimeMeasureStatus.COMPLETE_INFLATE;
                    onMeasureStatusChanged(RealTimeMeasureStatus.COMPLETE_INFLATE);
                }
            }
        } else if (currentMeasureStatus == RealTimeMeasureStatus.COMPLETE_INFLATE) {
            // Compares the newest row with the oldest in the window. For example, 24500 against
            // 24350 differs by 150, which is within 200, and 24500 is above 24000, so the status
            // becomes START_MEASURE.
            String[] currentMaiData = recentData.get(0);
            String[] lastMaiData = recentData.get(recentData.size() - 1);
            if (Math.abs(Integer.valueOf(currentMaiData[98]) - Integer.valueOf(lastMaiData[98])) <= 200
                    && Integer.valueOf(currentMaiData[98]) > 24000) {
                currentMeasureStatus = RealTimeMeasureStatus.START_MEASURE;
                onMeasureStatusChanged(RealTimeMeasureStatus.START_MEASURE);
                // This start command is what the next measureRunnable tick reacts to by building
                // the countdown timer.
                sendMeasureStartCommand();
            }
        } else if (currentMeasureStatus == RealTimeMeasureStatus.START_MEASURE && isMeasureTimeOver) {
            String[] currentMaiData = recentData.get(0);
            // At 4000 or more the status waits in FINISH_MEASURE; below 4000 it goes straight to
            // END_MEASURE.
            if (Integer.valueOf(currentMaiData[98]) >= 4000) {
                currentMeasureStatus = RealTimeMeasureStatus.FINISH_MEASURE;
                onMeasureStatusChanged(RealTimeMeasureStatus.FINISH_MEASURE);
            } else {
                currentMeasureStatus = RealTimeMeasureStatus.END_MEASURE;
                onMeasureStatusChanged(RealTimeMeasureStatus.END_MEASURE);

                // Stopping and reporting completion wait 2000 ms after END_MEASURE is announced.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        sendCancelMeasureCommand();
                        onMeasureFinished();
                    }
                }, 2000);
            }
        } else if (currentMeasureStatus == RealTimeMeasureStatus.FINISH_MEASURE) {
            String[] currentMaiData = recentData.get(0);
            // For example, 3999 ends the run. END_MEASURE has no branch, so later rows leave the
            // status unchanged.
            if (Integer.valueOf(currentMaiData[98]) < 4000) {
                currentMeasureStatus = RealTimeMeasureStatus.END_MEASURE;
                onMeasureStatusChanged(RealTimeMeasureStatus.END_MEASURE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        sendCancelMeasureCommand();
                        onMeasureFinished();
                    }
                }, 2000);
            }
        }
    }

    /**
     * 特征模式 获取实时的特征数据
     */
    protected void onReceiveRealTimeData(RealTimeDataItem realtimeData) {
    }

    /**
     * Receives message code 11.
     */
    protected void onReceivePeriodicFeatureData(List<Integer> indexArray) {

    }

    /**
     * Receives message code 12.
     */
    protected void onReceiveAmplitudeData(List<Integer> indexArray) {

    }

    /**
     * 波形模式 获取实时波形
     */
    protected void onRealTimeWaveGet(RealtimeWaveItem dataItem) {

    }

    /*******************************************************************************************************
     *                                          Permission
     *******************************************************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results come from checkPermission, uploadCSV or the retry below. Each returned
        // permission updates its flag, and the parked upload resumes only when all three flags are
        // true.
        if (requestCode == BEFORE_M_REQUEST_CODE) {
            List<String> tempPermission = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        write_access = true;
                    } else {
                        write_access = false;
                        tempPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        read_access = true;
                    } else {
                        read_access = false;
                        tempPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
                if (permission.equals(Manifest.permission.INTERNET)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        internet_access = true;
                    } else {
                        internet_access = false;
                        tempPermission.add(Manifest.permission.INTERNET);
                    }
                }
            }
            // The same tempItem stays set after the upload resumes from here.
            if (write_access && read_access && internet_access) {
                if (tempItem != null) {
                    uploadCSVAction(tempItem.uid, tempItem.ossInterface, tempItem.csv, tempItem.fileName);
                }
            }
        } else if (requestCode == AFTER_M_REQUEST_CODE) {
            // The AFTER code carries only the API 30+ internet request, so only that flag is
            // updated.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.INTERNET)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        internet_access = true;
                    } else {
                        internet_access = false;
                    }
                }
            }
            if (write_access && read_access && internet_access) {
                if (tempItem != null) {
                    uploadCSVAction(tempItem.uid, tempItem.ossInterface, tempItem.csv, tempItem.fileName);
                }
            } else {
                if (!internet_access) {
                    // A denied internet permission is asked for again under the BEFORE code, so
                    // the next result takes the first branch.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, BEFORE_M_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the all-files access screen. On API 30+ access is checked again, and the
        // screen is reopened if access is still missing.
        if (requestCode == AFTER_M_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    write_access = true;
                    read_access = true;
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, AFTER_M_REQUEST_CODE);
                }
                // INTERNET is a normal permission on Android, so this check normally passes and no
                // request is made.
                if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                    internet_access = false;
                    requestPermissions(new String[]{Manifest.permission.INTERNET}, AFTER_M_REQUEST_CODE);
                } else {
                    internet_access = true;
                }

                // Resumes an upload that uploadCSV parked while access was missing.
                if (write_access && read_access && internet_access) {
                    if (tempItem != null) {
                        uploadCSVAction(tempItem.uid, tempItem.ossInterface, tempItem.csv, tempItem.fileName);
                    }
                }
            }
        }
    }

    private void checkPermission() {
        // mkdir creates only the last folder level, and its result is ignored.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmepulse/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }

        // API 23 to 29 uses runtime dialogs for all three permissions. API 30+ asks for all-files
        // access through settings. Below API 23 neither branch runs, so the flags stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            List<String> tempPermission = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                write_access = false;
                tempPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                write_access = true;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                read_access = false;
                tempPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                read_access = true;
            }
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                internet_access = false;
                tempPermission.add(Manifest.permission.INTERNET);
            } else {
                internet_access = true;
            }
            // Only the permissions still missing are requested in one dialog; the answers go to
            // onRequestPermissionsResult.
            if (write_access == false || read_access == false || internet_access == false) {
                requestPermissions(tempPermission.toArray(new String[tempPermission.size()]), BEFORE_M_REQUEST_CODE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Here, all-files access stands in for both storage flags.
            if (Environment.isExternalStorageManager()) {
                write_access = true;
                read_access = true;
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, AFTER_M_REQUEST_CODE);
            }
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                internet_access = false;
                requestPermissions(new String[]{Manifest.permission.INTERNET}, AFTER_M_REQUEST_CODE);
            } else {
                internet_access = true;
            }
        }
    }

    /*******************************************************************************************************
     *                                          Upload CSV
     *******************************************************************************************************/

    protected void uploadCSV(String uid, OssInterface ossInterface) {
        // Nothing happens with no rows, or while a countdown timer exists; a finished drop-mode
        // run has a null timer.
        if (csvData.size() == 0 || countTimer != null) {
            LogUtils.d("CSV无数据或正在测脉中...");
            return;
        }

        if (ossInterface != null){
            // Called before the permission checks, so a parked upload has already reported its
            // start.
            ossInterface.onStartUpload();
        }

        // The name is a 12-digit local timestamp, uid, device name and hand letter; uid u1, device
        // D1 and left hand give <timestamp>_u1_D1_L.csv.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String fileDate = dateFormat.format(new Date(System.currentTimeMillis()));
        String handString;
        // Any hand other than LEFT_HAND is written as R.
        if (usbConnection.usbBinder.getCurrentHand() == HandType.LEFT_HAND) {
            handString = "L";
        } else {
            handString = "R";
        }
        String fileName = fileDate + "_" + uid + "_" + usbConnection.usbBinder.getDeviceName() + "_" + handString + ".csv";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmepulse/" + fileName;

        // The permission checks repeat those in checkPermission, because grants can change between
        // creation and upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            List<String> tempPermission = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                write_access = false;
                tempPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                write_access = true;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                read_access = false;
                tempPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                read_access = true;
            }
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                internet_access = false;
                tempPermission.add(Manifest.permission.INTERNET);
            } else {
                internet_access = true;
            }
            if (write_access == false || read_access == false || internet_access == false) {
                // The path and name are parked, and the upload resumes from
                // onRequestPermissionsResult; the third field carries filePath.
                tempItem = new CsvUploadItem(uid, ossInterface, filePath, fileName);
                requestPermissions(tempPermission.toArray(new String[tempPermission.size()]), BEFORE_M_REQUEST_CODE);
            } else {
                uploadCSVAction(uid, ossInterface, filePath, fileName);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (Environment.isExternalStorageManager()) {
                write_access = true;
                read_access = true;
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, AFTER_M_REQUEST_CODE);
            }
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                internet_access = false;
                requestPermissions(new String[]{Manifest.permission.INTERNET}, AFTER_M_REQUEST_CODE);
            } else {
                internet_access = true;
            }

            // On API 30+ the parked upload resumes from onActivityResult after the settings
            // screen.
            if (write_access == false || read_access == false || internet_access == false) {
                tempItem = new CsvUploadItem(uid, ossInterface, filePath, fileName);
            } else {
                uploadCSVAction(uid, ossInterface, filePath, fileName);
            }
        }
    }

    private void uploadCSVAction(String uid, OssInterface ossInterface, String filePath, String fileName) {
        try {
            // The whole of csvData is written in one call, replacing any file of the same name.
            CSVWriter writer = new CSVWriter(new FileWriter(filePath));
            writer.writeAll(csvData);
            writer.close();

            // 写入文件后清空 csvData
            csvData.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The upload is attempted after the write step whatever its outcome, using the same local
        // path.
        try {
            // The object key is mai3/Csv/<uid>/<fileName>, so each uid gets its own folder in the
            // bucket.
            OssFileUtil.getInstance().upload(getApplicationContext(),"mai3/Csv/"+uid+"/"+fileName, filePath,null,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The result is moved onto the main thread before ossInterface is called.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        public void run() {
                            LogUtils.d("OSS上传完成");
                            if (ossInterface != null){
                                // The reported location is the endpoint, bucket and object key
                                // joined with slashes.
                                ossInterface.onSuccessUpload(OssFileUtil.endPoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
                            }
                        }
                    });
                }
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        public void run() {
                            if (ossInterface != null){
                                ossInterface.onFailedUpload();
                            }
                        }
                    });
                }
            });
        } catch (ClientException e) {
            // Errors thrown while setting up the upload are reported at once on the calling
            // thread.
            e.printStackTrace();
            if (ossInterface != null) {
                ossInterface.onFailedUpload();
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            if (ossInterface != null) {
                ossInterface.onFailedUpload();
            }
        }
    }

    /**
     * Upload progress for callers of uploadCSV. onStartUpload fires when a request passes the row
     * and timer checks, and onSuccessUpload receives the built object location.
     */
    public interface OssInterface{
        void onFailedUpload();
        void onStartUpload();
        void onSuccessUpload(String detail);
    }

    /*******************************************************************************************************
     *                                          Usb Connect
     *******************************************************************************************************/

    // 连接默认的Usb设备
    protected void connectDefaultTYDevice(TYDeviceConnectCallback callback) {
        // Needs the service to be bound, since it goes straight through the binder.
        usbConnection.usbBinder.connectDefaultTYDevice(callback);
    }

    // 断开与当前选中的Usb设备的连接
    protected void disconnectCurrentTYDevice() {
        // Needs the service to be bound, since it goes straight through the binder.
        usbConnection.usbBinder.disconnectCurrentTYDevice();
    }

    // 获取所有的Usb设备列表
    private List<UsbDevice> findTYUsbDevices(){
        // The device list comes straight from the binder, so this also needs a connected service.
        return usbConnection.usbBinder.findTYDevices();
    }

}
