/*
 * Drives a Bluetooth LE pulse-measuring device. It sends framed commands on one GATT
 * characteristic, reassembles framed replies from notifications on another, decodes each reply by
 * its type byte and reports through listener interfaces. Commands go through write, which sends
 * frames built with the shared 0xAA55AA55 header and the current writeSerial. Replies flow from
 * the notify callback set up in setBleDevice, through parseData, into onDataReceived, which hands
 * each frame to the decoder for its type. A run goes startMeasure, then status reports until
 * status 5 triggers getResult, then result frames fill shared fields until getTotalPulse or
 * onSanBuJiuHouGet hands them to the listener. One TimeOutHelper timer bounds the run, and
 * clearData and recycle reset the shared state.
 */
package com.weldelio.ble;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.weldelio.bean.SanBuJiuHou;
import com.opencsv.CSVWriter;
import com.lanrinex.pulse.fastble.BleManager;
import com.lanrinex.pulse.fastble.callback.BleNotifyCallback;
import com.lanrinex.pulse.fastble.callback.BleWriteCallback;
import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.pulse.fastble.exception.BleException;
import com.lanrinex.pulse.fastble.scan.BleScanRuleConfig;
import com.lanrinex.pulse.fastble.utils.HexUtil;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.ToastUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton reached through getInstance; device, version and measurement state live
 * in single fields, so it tracks one device and one measurement at a time.
 */
public class BleController {

    /**
     * The device notifies on FFF1 (subscribed in initBle) and the app writes commands to FFF2 (in
     * write), both under this service.
     */
    public final static String DEV_SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
    public final static String DEV_DATA_BUFF_UUID = "0000FFF1-0000-1000-8000-00805F9B34FB";
    public final static String APP_DATA_BUFF_UUID = "0000FFF2-0000-1000-8000-00805F9B34FB";
    public static final String CANCEL = "a";
    public static final String HELLO = "1";
    public static final String RESTART = "3";
    private static final String TAG = "BleController";
    /**
     * startMeasure sends 0x00 for HAND_LEFT and 0x01 for any other value, and saveCsv puts L or R
     * into the CSV file name.
     */
    public static final int HAND_LEFT = 0;
    public static final int HAND_RIGHT = 1;
    public static final String FIRMWARE_PATH = Environment.getExternalStorageDirectory() + File.separator + "ble_bin";

    /**
     * Created lazily by getInstance; the shown code never sets it back to null.
     */
    private static BleController instance;

    private BleController() {
    }

    private IMeasureListener mIMeasureListener;
    /**
     * Target of every write and notify call; null before setBleDevice and again after recycle.
     */
    private BleDevice bleDevice;
    private boolean isMeasuring;

    /**
     * Set by init and used for the missing-id toast in startMeasure.
     */
    private Application mApplication;
    private IDeviceInterface mIDeviceInterface;
    /**
     * Reassembly buffer for notification chunks: null when no partial frame is pending, otherwise
     * the bytes received since the last dispatched frame.
     */
    private byte[] payload;

    private boolean isConnected = false;

    /**
     * -1 means no device type is set; recycle restores -1.
     */
    private int connectedDeviceType = -1;
    //设备状态
    private int status;
    //测量生成的结果
    private Pulsebean pulsebean;
    //当前测量的状态
    private int currentMeasureStatus;
    //数据类型
    private int type;
    /**
     * Partial results of the current run, filled as their frames arrive and passed to the listener
     * together; clearData nulls them.
     */
    private PulseCharacter pulseCharacter;
    private PulseFigure pulseFigure;
    //总脉图数据
    private TotalPulse totalPulse;
    /**
     * Prefixed to every outgoing command by getCommandBytes and searched for by parseData to find
     * where incoming frames start.
     */
    private byte[] byteHeader = new byte[]{(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    //写入序列
    private Integer writeSerial = 1;
    //状态查询
    private short commandStatus = (short) 0x01;
    //断开/停止/取消测量
    private short commandStop = (short) 0x02;
    //开始测量
    private short commandStart = (short) 0x03;
    //获取结果
    private short commandResult = (short) 0x04;
    //发送三部九侯
    private short commandSanBuJiuHou = (short) 0x05;
    private short command_6 = (short) 0x06;
    //版本查询
    private short commandVersion = (short) 0xF0;
    private short command_8 = (short) 0xF1;
    private short command_9 = (short) 0xFA;
    /**
     * -1 means unset; startMeasure refuses to run until setMeasureId gives another value, and the
     * id is sent in the start, result and sanbujiuhou requests.
     */
    private int measureId = -1;
    //当前手 左手/右手
    private int hand = 0;
    /**
     * Filled by parseVersion and zeroed by recycle; yjversion also decides whether low-battery
     * warnings apply.
     */
    private int yjversion;
    private int gjversion;
    private int sjversion;
    private int channel;
    /**
     * Collects one decoded reply per sanbujiuhou request; onSanBuJiuHouGet reports once it holds 9
     * entries.
     */
    private ArrayList<SanBuJiuHou> sanBuJiuHous = new ArrayList<>(9);
    /**
     * Per-step request payloads; getSanBuJiuHou sends the entry at commandPos, so the list must
     * hold an entry at every position from 0 to 8 that a run reaches.
     */
    private List<byte[]> sanBuJiuHouCommand = new ArrayList<>(9);
    /**
     * Index of the next sanbujiuhou step, advanced by onSanBuJiuHouGet and reset to 0 after a
     * successful report.
     */
    private int commandPos = 0;
    private int battery;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that first calls
     * getInstance, so that thread must have a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Bridges TimeOutHelper to the measure listener: timeouts are posted to mHandler, while
     * progress steps are forwarded directly on whatever thread TimeOutHelper calls step from.
     */
    private TimeOutHelper.ITimeOut timeoutListener = new TimeOutHelper.ITimeOut() {
        @Override
        public void onTimeOut() {
            LogUtil.e(TAG, "------ time out ------");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIMeasureListener != null) {
                        mIMeasureListener.onTimeOut();
                    }
                }
            });
        }

        @Override
        public void step(int step) {
            if (mIMeasureListener != null) {
                mIMeasureListener.onProgress(step);
            }
        }
    };
    private String uuid;
    //最大超时时间
    private int maxTimeOut = 160 * 1000;
    /**
     * One timer shared by all runs; startMeasure arms it and the reporting and failure paths stop
     * it.
     */
    private TimeOutHelper mTimeOutHelper = new TimeOutHelper();
    /**
     * Low-battery flags, each true once its threshold warning has been sent, so onPowerChange
     * warns once per band.
     */
    private boolean notify30 = false, notify20 = false, notify10 = false;
    /**
     * Set by parseVersion; parseDeviceStatus only checks battery warnings after this, since the
     * hardware version decides whether warnings apply.
     */
    private boolean isVersionGet = false;
    /**
     * Heat-map rows, one per type-70 frame; startMeasure creates or clears it, and whether it is
     * empty decides whether getTotalPulse reports directly or through saveCsv.
     */
    private List<String[]> csvData;

    /**
     * Set in init to the app's external cache directory; CSV files go under PATH_ROOT + PATH_CSV.
     */
    private String PATH_ROOT = "";
    private String PATH_CSV = "/report/csv/";
    /**
     * Name of the last CSV written by saveCsv; null until the first successful write.
     */
    private String fileName;

    public String getFileName()
    {
        return fileName;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public int getConnectedDeviceType() {
        return connectedDeviceType;
    }

    public void setConnectedDeviceType(int connectedDeviceType) {
        this.connectedDeviceType = connectedDeviceType;
    }

    public int getBattery() {
        return battery;
    }

    public int getYjversion() {
        return yjversion;
    }

    public int getSjversion() {
        return sjversion;
    }

    public int getGjversion() {
        return gjversion;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test inside the lock stops two threads from both constructing one.
     */
    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    /**
     * Must run before scanning or measuring. It keeps the Application for toasts, sets the CSV
     * root and configures BleManager with 3 reconnect attempts 5000 ms apart and a 5000 ms
     * operation timeout.
     */
    public void init(Application application) {
        this.mApplication = application;
        // Requires external storage to be available, since getExternalCacheDir returns null
        // otherwise and the getPath call then throws.
        PATH_ROOT = application.getExternalCacheDir().getPath();
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3, 5000)
                .setOperateTimeout(5000);

    }

    public BleController enableLog(boolean enable) {
        BleManager.getInstance().enableLog(enable);
        return this;
    }

    /**
     * Clamps before passing on: a count above 10 becomes 10 (15 gives 10), and a negative period
     * becomes 0; smaller counts pass unchanged.
     */
    public BleController setReConnectCount(int reConnectCount, long period) {
        if (reConnectCount > 10)
            reConnectCount = 10;
        if (period < 0)
            period = 0;
        BleManager.getInstance().setReConnectCount(reConnectCount, period);
        return this;
    }

    public BleController setOperateTimeout(int operateTimeout) {
        BleManager.getInstance().setOperateTimeout(operateTimeout);
        return this;
    }

    public void initScanRule(BleScanRuleConfig bleScanRuleConfig) {
        BleManager.getInstance().initScanRule(bleScanRuleConfig);
    }

    public int getHand() {
        return hand;
    }

    public void cancelScan() {
        BleManager.getInstance().cancelScan();
    }

    public boolean isHasDevice() {
        return bleDevice != null;
    }

    /**
     * Subscribes to FFF1 notifications for the current bleDevice; setBleDevice calls it, so each
     * newly set device gets its own subscription.
     */
    private void initBle() {
        BleManager.getInstance().notify(
                bleDevice,
                DEV_SERVICE_UUID,
                DEV_DATA_BUFF_UUID,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        LogUtil.w(TAG, "DEV_DATA_BUFF_UUID onNotifySuccess()");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtil.w(TAG, "DEV_DATA_BUFF_UUID:" + exception.toString());

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtil.e(TAG, "onCharacteristicChanged: " + HexUtil.formatHexString(data));

                        if (data != null) {

                            // Every chunk is first handed raw to mOnDataGetInterface, before any
                            // reassembly.
                            if (mOnDataGetInterface != null) {
                                mOnDataGetInterface.onDataGet(data);
                            }
                            // With nothing pending, a chunk that passes checkValue by itself is a
                            // whole frame and is dispatched at once; otherwise it becomes the
                            // buffer and parseData tries to split it.
                            if (payload == null) {
                                payload = data;
                                if (BleDataUtil.checkValue(payload)) {
                                    onDataReceived(payload);
                                    payload = null;
                                } else {
                                    parseData(payload);
                                }

                            } else {
                                // A pending partial frame gets the new chunk appended and the
                                // whole buffer is rescanned, so a frame spread over several
                                // notifications is dispatched once its last chunk arrives.
                                payload = BleDataUtil.MergerArray(payload, data);
                                parseData(payload);
                            }
                        }
                    }
                });

    }

    /**
     * Splits the buffer at each occurrence of byteHeader, treating the bytes from one header to
     * the next (or to the end) as a candidate frame. Candidates that pass checkValue are
     * dispatched, and the unconsumed tail goes back into payload. tempPosition marks where that
     * tail starts: 0 if nothing was valid, the header after the last valid frame, or -1 when the
     * final candidate was valid.
     */
    private void parseData(byte[] bytes) {
        List<Integer> indexList = BleDataUtil.getIndexListOf(bytes, byteHeader);
        // With no header found, payload is left as it was, so the bytes stay buffered for the next
        // chunk.
        if (indexList.size() > 0) {
            int tempPosition = 0;
            for (int i = 0; i < indexList.size(); i++) {
                byte[] tempArr;

                // Example: headers at 0 and 20 in a 30-byte buffer give candidates of 20 bytes at
                // 0 and 10 bytes at 20; if only the first is valid, payload becomes the 10 bytes
                // from offset 20 and waits for more data.
                if (i != indexList.size() - 1) {
                    tempArr = BleDataUtil.SubArray(bytes, indexList.get(i), indexList.get(i + 1) - indexList.get(i));

                } else {
                    tempArr = BleDataUtil.SubArray(bytes, indexList.get(i), bytes.length - indexList.get(i));

                }
                LogUtil.w(TAG, HexUtil.formatHexString(tempArr));
                boolean checkValue = BleDataUtil.checkValue(tempArr);
                LogUtil.w(TAG, "DataUtil.checkValue(bytes):" + checkValue + ",bytes.length:" + tempArr.length);
                if (checkValue) {
                    onDataReceived(tempArr);
                    // When the last candidate is valid the whole buffer counts as consumed,
                    // including any earlier candidates that failed checkValue.
                    if (i == indexList.size() - 1) {
                        tempPosition = -1;
                    } else {
                        tempPosition = indexList.get(i + 1);
                    }
                }
            }
            // If no candidate was valid, tempPosition is still 0 and the whole buffer, including
            // any bytes before the first header, is kept.
            if (tempPosition != -1) {
                payload = BleDataUtil.SubArray(bytes, tempPosition, bytes.length - tempPosition);
            } else {
                payload = null;
            }
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        LogUtil.w(TAG, "setuuid:" + uuid);

        this.uuid = uuid;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public void setIBLEInterface(IDeviceInterface IBLEInterface) {
        this.mIDeviceInterface = IBLEInterface;
    }

    public void setIMeasureListener(IMeasureListener iMeasureListener) {
        this.mIMeasureListener = iMeasureListener;
    }


    /**
     * Setting a device immediately subscribes to its notifications through initBle.
     */
    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        initBle();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }


    private OnDataGetInterface mOnDataGetInterface;

    /**
     * Raw tap on incoming data: receives each notification chunk as it arrives, before frames are
     * reassembled.
     */
    public interface OnDataGetInterface {
        void onDataGet(byte[] bytes);
    }

    public void setOnDataGetInterface(OnDataGetInterface onDataGetInterface) {
        this.mOnDataGetInterface = onDataGetInterface;
    }

    /**
     * Status replies, type 1, are decoded by parseDeviceStatus.
     */
    public void getStatus() {
        Log.w(TAG, "getStatus()");
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, null, commandStatus);
        write(bytes);
    }

    /**
     * Version replies, type 240 (the same value as command 0xF0), are decoded by parseVersion.
     */
    public void getVersion() {
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, null, commandVersion);
        write(bytes);
    }

    /**
     * Begins a run: needs a measure id, resets the heat-map rows, arms the 160-second timeout,
     * then sends command 0x03 with the measure id bytes followed by one hand byte.
     */
    public void startMeasure() {
        // Without setMeasureId the run is refused with a toast, and nothing is sent or armed.
        if (measureId == -1) {
            ToastUtil.show(mApplication, "请输入测量id");
            return;
        }
        if (csvData == null)
            csvData = new ArrayList<String[]>();
        if (!csvData.isEmpty())
            csvData.clear();


        // Armed before the write, so a start command that gets no reply still ends in onTimeOut.
        mTimeOutHelper.startTimer(timeoutListener, maxTimeOut);

        byte[] evalId = BleDataUtil.intToBytes(measureId);

        byte[] hand;
        if (this.hand == HAND_LEFT) {
            hand = new byte[]{(byte) 0x00};
        } else {
            hand = new byte[]{(byte) 0x01};
        }
        LogUtil.w(TAG, HexUtil.formatHexString(hand));

        byte[] data = BleDataUtil.MergerArray(evalId, hand);
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, data, commandStart);
        write(bytes);
        // Set once the write is queued, not when it succeeds; while true it suppresses low-battery
        // warnings in parseDeviceStatus.
        isMeasuring = true;
        LogUtil.w(TAG, "写入开始测量数据:");
        if (mIMeasureListener != null) {
            mIMeasureListener.onStartMeasure();
        }
    }

    //获取结果 health_data字符串
    public void getResult() {
        // Called from parseDeviceStatus when status 5 is first seen; the type-4 reply is decoded
        // by getPulseStr.
        byte[] evalId = BleDataUtil.intToBytes(measureId);
        LogUtil.w(TAG, "measureId:" + HexUtil.formatHexString(evalId));

        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, evalId, commandResult);
        write(bytes);
        LogUtil.w(TAG, "写入获取结果数据:");

    }

    //三部九侯
    public void getSanBuJiuHou() {

        // Sends the request for step commandPos: the measure id bytes followed by that step's
        // payload, under command 0x05. onSanBuJiuHouGet calls this again for each next step until
        // 9 replies have arrived.
        LogUtil.w(TAG, "三部九侯");

        byte[] evalId = BleDataUtil.intToBytes(measureId);
        LogUtil.w(TAG, "measureId:" + HexUtil.formatHexString(evalId));
        LogUtil.w(TAG, "measureId:" + BleDataUtil.byte2Int(evalId));

        byte[] byteStep = sanBuJiuHouCommand.get(commandPos);

        byte[] byteList = BleDataUtil.MergerArray(evalId, byteStep);
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, byteList, commandSanBuJiuHou);
        write(bytes);
    }


    /**
     * All three stop variants send command 0x02 and differ only in the sub-code byte: 1 here, 2 in
     * stopMeasure, 3 in cancelMeasure. This one also clears the low-battery flags so those
     * warnings can fire again.
     */
    public void disconnect() {
        notify30 = false;
        notify20 = false;
        notify10 = false;
        isMeasuring = false;
        byte[] subCode = new byte[]{0x01};
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, subCode, commandStop);
        write(bytes);
    }

    /**
     * Only clears isMeasuring and sends the stop; unlike cancelMeasure it leaves the timer running
     * and the collected data in place.
     */
    public void stopMeasure() {
        isMeasuring = false;
        byte[] subCode = new byte[]{0x02};
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, subCode, commandStop);
        write(bytes);
    }

    public void cancelMeasure() {
        isMeasuring = false;
        byte[] subCode = new byte[]{0x03};
        byte[] bytes = BleDataUtil.getCommandBytes(byteHeader, writeSerial, subCode, commandStop);
        write(bytes);
        if (mIMeasureListener != null) {
            // The callback is posted to mHandler, so it runs after this method returns, by which
            // point clearData has already reset the fields.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIMeasureListener.onCancelMeasure();
                }
            });
        }
        mTimeOutHelper.stopTimer();
        clearData();
    }

    /**
     * Resets per-measurement state, with writeSerial restarting at 0; commandPos and csvData are
     * not touched here.
     */
    public void clearData() {
        isMeasuring = false;
        payload = null;
        writeSerial = 0;
        sanBuJiuHous.clear();
        pulsebean = null;
        pulseCharacter = null;
        pulseFigure = null;
        totalPulse = null;
    }


    /**
     * Full reset for a device change: clears versions, flags and measurement data, disconnects if
     * BleManager reports the device connected, drops the device reference and stops any running
     * timer.
     */
    public void recycle() {
        isVersionGet = false;
        notify30 = false;
        notify20 = false;
        notify10 = false;
        yjversion = 0;
        sjversion = 0;
        gjversion = 0;
        channel = 0;
        clearData();
        uuid = null;
        connectedDeviceType = -1;
        if (BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().disconnect(bleDevice);
        }
        bleDevice = null;

        if (mTimeOutHelper != null)
            mTimeOutHelper.stopTimer();
    }


    private void onDataReceived(byte[] currentPayload) {
        //当前装载的长度
        LogUtil.w(TAG, "onDataReceived currentPayload.length:" + currentPayload.length);
        // The type byte sits at offset 7, after the 4 header bytes; each decoder reads its fields
        // from offset 8 or later.
        byte byteType = BleDataUtil.SubArray(currentPayload, 7, 1)[0];
        type = BleDataUtil.byteToInt(byteType);
        LogUtil.w(TAG, "onCharacteristicChanged type:" + type);

        //取出对应显示类型的有效载荷
        switch (type) {

            case 1:
                parseDeviceStatus(currentPayload);
                break;
            case 4:
                getPulseStr(currentPayload);
                break;
            case 5:
                LogUtil.e(TAG, "onSanBuJiuHouGet");
                onSanBuJiuHouGet(currentPayload);
                break;
            case 8:
                LogUtil.w(TAG, "对接收到的报文的确认");
                break;
            case 18:
                onRealTimeWaveGet(currentPayload);
                break;
            case 54:
                LogUtil.w(TAG, "仅绘制雷达图、柱状图时使用:" + HexUtil.formatHexString(currentPayload));
                // Drops the 8-byte prefix and 2 trailing bytes; the remaining length picks the 15-
                // or 18-value layout in getPulseCharacter.
                byte[] windows = BleDataUtil.SubArray(currentPayload, 8, currentPayload.length - 10);
                LogUtil.w(TAG, "仅绘制雷达图、柱状图时使用:" + HexUtil.formatHexString(windows));
                getPulseCharacter(windows);
                break;
            case 56:
                getPulseFigure(currentPayload);
                LogUtil.w(TAG, "数字结果:" + HexUtil.formatHexString(currentPayload));
                break;
            case 58:
                getTotalPulse(currentPayload);

                LogUtil.w(TAG, "总脉结果:" + HexUtil.formatHexString(currentPayload));
                break;

            case 70:
                /*热图数据，每包一行*/
                getHeatImg(currentPayload);
                break;
            case 240:
                parseVersion(currentPayload);
                break;
            default:
                break;

        }

    }


    /**
     * Reads consecutive 2-byte values. More than 36 bytes means the extended layout of 18 values
     * (6 per position), otherwise 15 values (5 per position). For example a 40-byte window gives
     * 18 values, while exactly 36 bytes takes the 15-value branch and reads only the first 30
     * bytes.
     */
    private void getPulseCharacter(byte[] windowsBytes) {
        boolean  hasKongShi= false;
        if (windowsBytes.length > 36) {
            hasKongShi = true;
        }

        //提取报文的结果
        pulseCharacter = new PulseCharacter();
        List<Integer> integers = new ArrayList<>();
        short da;
        if (hasKongShi) {
            for (int i = 0; i < 18; i++) {
                // Each value is a Java short widened to int, so raw values of 0x8000 and above
                // come out negative.
                da = BleDataUtil.byteToShort(BleDataUtil.SubArray(windowsBytes, i * 2, 2));
                integers.add((int) da);
            }
            // 依次为寸、关、尺部各6项：振幅最大值、发力数值、脉宽、振幅宽比、vital_pres、实虚度
            pulseCharacter.cun_amp_max = integers.get(0);
            pulseCharacter.cun_emerge_force = integers.get(1);
            pulseCharacter.cun_width = integers.get(2);
            pulseCharacter.cun_a_w_ratio = integers.get(3);
            pulseCharacter.cun_vital_pres = integers.get(4);
            pulseCharacter.cun_solid = integers.get(5);

            pulseCharacter.guan_amp_max = integers.get(6);
            pulseCharacter.guan_emerge_force = integers.get(7);
            pulseCharacter.guan_width = integers.get(8);
            pulseCharacter.guan_a_w_ratio = integers.get(9);
            pulseCharacter.guan_vital_pres = integers.get(10);
            pulseCharacter.guan_solid = integers.get(11);

            pulseCharacter.chi_amp_max = integers.get(12);
            pulseCharacter.chi_emerge_force = integers.get(13);
            pulseCharacter.chi_width = integers.get(14);
            pulseCharacter.chi_a_w_ratio = integers.get(15);
            pulseCharacter.chi_vital_pres = integers.get(16);
            pulseCharacter.chi_solid = integers.get(17);
        } else {
            for (int i = 0; i < 15; i++) {
                da = BleDataUtil.byteToShort(BleDataUtil.SubArray(windowsBytes, i * 2, 2));
                integers.add((int) da);
            }
            // 依次为寸、关、尺部各5项：振幅最大值、发力数值、脉宽、振幅宽比、vital_pres
            pulseCharacter.cun_amp_max = integers.get(0);
            pulseCharacter.cun_emerge_force = integers.get(1);
            pulseCharacter.cun_width = integers.get(2);
            pulseCharacter.cun_a_w_ratio = integers.get(3);
            pulseCharacter.cun_vital_pres = integers.get(4);

            pulseCharacter.guan_amp_max = integers.get(5);
            pulseCharacter.guan_emerge_force = integers.get(6);
            pulseCharacter.guan_width = integers.get(7);
            pulseCharacter.guan_a_w_ratio = integers.get(8);
            pulseCharacter.guan_vital_pres = integers.get(9);

            pulseCharacter.chi_amp_max = integers.get(10);
            pulseCharacter.chi_emerge_force = integers.get(11);
            pulseCharacter.chi_width = integers.get(12);
            pulseCharacter.chi_a_w_ratio = integers.get(13);
            pulseCharacter.chi_vital_pres = integers.get(14);
        }

        LogUtil.w(TAG, "integers:" + pulseCharacter.toString());
    }

    /**
     * Text result: skips a 12-byte prefix and 2 trailing bytes, then parses the rest as UTF-8 JSON
     * holding success, heart_rate, desc (a nested JSON string with cun, guan, chi and shuchi) and
     * an optional score.
     */
    private void getPulseStr(byte[] result) {
        byte[] pulseBytes = BleDataUtil.SubArray(result, 12, result.length - 14);
        String pulseStr = new String(pulseBytes, StandardCharsets.UTF_8);
        LogUtil.w(TAG, "PulseStr:" + pulseStr);

        try {
            pulsebean = new Pulsebean();

            JSONObject jsonObject = new JSONObject(pulseStr);
            pulsebean.success = jsonObject.getBoolean("success");
            pulsebean.heart_rate = jsonObject.getInt("heart_rate");

            pulsebean.desc = new Pulsebean.DescBean();
            String desc = jsonObject.getString("desc");
            JSONObject jsonDesc = new JSONObject(desc);
            pulsebean.desc.cun = jsonDesc.getString("cun");
            pulsebean.desc.guan = jsonDesc.getString("guan");
            pulsebean.desc.chi = jsonDesc.getString("chi");
            pulsebean.desc.shuchi = jsonDesc.getString("shuchi");
            // When score is absent it keeps the value a new Pulsebean starts with.
            if (jsonObject.has("score"))
                pulsebean.score = jsonObject.getInt("score");

        } catch (JSONException e) {
            // A parse error is only printed; pulsebean keeps the fields filled before the failing
            // key.
            e.printStackTrace();
        }

        //无效无结果的判断
        if (!pulsebean.success) {
            if (mTimeOutHelper != null && timeoutListener != null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
        }

    }

    /**
     * Figure result: three groups for cun, guan and chi of 2-byte values, then one shared 2-byte
     * shu value and a 1-byte heart rate. Frames longer than 31 bytes add a fourth value (shi) per
     * group, widening each group from 6 to 8 bytes and moving the later fields 6 bytes on.
     */
    private void getPulseFigure(byte[] bytes) {
        //提取监测图的结果
        PulseFigure pulseFigure = new PulseFigure();
        this.pulseFigure = pulseFigure;


        boolean hasKongShi = false;
        // Default layout: groups at bytes 8 to 25, shu at 26 and 27, heart rate at 28; the
        // extended layout moves these to 8 to 31, 32 and 33, and 34.
        int cgcStartPos = 8, cgcEndPos = 18, shuChiStartPos = 26, heartRatePos = 28;
        int componentSize = 6;

        if (bytes.length > 31) {
            hasKongShi = true;
            cgcEndPos = 24;
            shuChiStartPos = 32;
            heartRatePos = 34;
            componentSize = 8;
        }
        //寸、关、尺三组数据
        byte[] cgcBytes = BleDataUtil.SubArray(bytes, cgcStartPos, cgcEndPos);
        byte[] shuChiBytes = BleDataUtil.SubArray(bytes, shuChiStartPos, 2);
        byte heartRateBytes = bytes[heartRatePos];

        pulseFigure.cgcs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PulseFigure.CGC cgc = new PulseFigure.CGC();
            // Values are fixed-point hundredths: a raw short of 250 becomes 2.5.
            cgc.xian = BleDataUtil.byteToShort(BleDataUtil.SubArray(cgcBytes, i * componentSize, 2)) / 100f;
            cgc.hua = BleDataUtil.byteToShort(BleDataUtil.SubArray(cgcBytes, i * componentSize + 2, 2)) / 100f;
            cgc.fu = BleDataUtil.byteToShort(BleDataUtil.SubArray(cgcBytes, i * componentSize + 4, 2)) / 100f;
            if (hasKongShi) {
                cgc.shi = BleDataUtil.byteToShort(BleDataUtil.SubArray(cgcBytes, i * componentSize + 6, 2)) / 100f;
            }
            // The same shu value is copied into every group.
            cgc.shu = BleDataUtil.byteToShort(shuChiBytes) / 100f;
            pulseFigure.cgcs.add(cgc);
            LogUtil.w(TAG, "cgc:" + cgc.toString());
        }
        pulseFigure.heartRate = BleDataUtil.byteToInt(heartRateBytes);
        LogUtil.w(TAG, "pulseFigure.heartRate:" + pulseFigure.heartRate);

    }

    /**
     * Total pulse: items of 3 bytes each (1-byte level, 2-byte value) from offset 8. Frames longer
     * than 34 bytes hold 10 items (30 bytes), otherwise 8 items (24 bytes).
     */
    private void getTotalPulse(byte[] bytes) {
        /*总脉: 每项 level(1B) + value(2B)*/
        boolean hasKongShi = false;
        if (bytes.length > 34) {
            hasKongShi = true;
        }

        totalPulse = new TotalPulse(hasKongShi);

        //总脉的实现
        totalPulse.mMais = new ArrayList<TotalPulse.Mai>();

        if (hasKongShi) {
            byte[] totalPulseBytes = BleDataUtil.SubArray(bytes, 8, 30);
            for (int i = 0; i < 10; i++) {
                TotalPulse.Mai mai = new TotalPulse.Mai();
                byte[] level = BleDataUtil.SubArray(totalPulseBytes, i * 3, 1);
                byte[] value = BleDataUtil.SubArray(totalPulseBytes, i * 3 + 1, 2);
                mai.level = BleDataUtil.byteToInt(level[0]);
                mai.value = BleDataUtil.byteToShort(value);
                totalPulse.mMais.add(mai);

                LogUtil.w(TAG, "level:" + HexUtil.formatHexString(level));
                LogUtil.w(TAG, "level:" + BleDataUtil.byteToInt(level[0]));
                LogUtil.w(TAG, "value:" + HexUtil.formatHexString(value));
                LogUtil.w(TAG, "value:" + BleDataUtil.byteToShort(value));
            }
        } else {
            byte[] totalPulseBytes = BleDataUtil.SubArray(bytes, 8, 24);
            for (int i = 0; i < 8; i++) {
                TotalPulse.Mai mai = new TotalPulse.Mai();
                byte[] level = BleDataUtil.SubArray(totalPulseBytes, i * 3, 1);
                byte[] value = BleDataUtil.SubArray(totalPulseBytes, i * 3 + 1, 2);
                mai.level = BleDataUtil.byteToInt(level[0]);
                mai.value = BleDataUtil.byteToShort(value);
                totalPulse.mMais.add(mai);

                LogUtil.w(TAG, "level:" + HexUtil.formatHexString(level));
                LogUtil.w(TAG, "level:" + BleDataUtil.byteToInt(level[0]));
                LogUtil.w(TAG, "value:" + HexUtil.formatHexString(value));
                LogUtil.w(TAG, "value:" + BleDataUtil.byteToShort(value));
            }
        }


        //有热图数据时先保存csv，再回调结果
        if (csvData.isEmpty()) {
            if (mIMeasureListener != null) {
                // Any of these fields can still be null if its frame has not arrived yet; they are
                // passed as they are.
                mIMeasureListener.onPulseResult(pulsebean, pulseFigure, null, pulseCharacter, totalPulse);
                if (mTimeOutHelper != null && timeoutListener != null) {
                    mTimeOutHelper.stopTimer();
                }
            }
        } else {
            saveCsv();
        }

    }


    /**
     * Live wave frame: byte 8 is the heart rate, then amplitude and width levels for cun (9, 10),
     * guan (11, 12) and chi (13, 14), each pair passed on as a two-element array.
     */
    private void onRealTimeWaveGet(byte[] currentPayload) {
        LogUtil.w(TAG, "实时脉搏波 byte:" + currentPayload.length);
        LogUtil.w(TAG, "实时脉搏波:" + HexUtil.formatHexString(currentPayload));
        LogUtil.w(TAG, "实时脉搏波:" + Arrays.toString(currentPayload));
        // Frames of 12 bytes or fewer are ignored.
        if (currentPayload.length > 12) {
            int heart = BleDataUtil.byteToInt(currentPayload[8]);
            int ampLevelCun = BleDataUtil.byteToInt(currentPayload[9]);
            int widthLevelCun = BleDataUtil.byteToInt(currentPayload[10]);
            LogUtil.w(TAG, "ampLevelCun :" + ampLevelCun + "widthLevelCun :" + widthLevelCun);
            int[] wavecun = new int[]{ampLevelCun, widthLevelCun};

            int ampLevelGuan = BleDataUtil.byteToInt(currentPayload[11]);
            int widthLevelGuan = BleDataUtil.byteToInt(currentPayload[12]);
            LogUtil.w(TAG, "ampLevelGuan:" + ampLevelGuan + "widthLevelGuan:" + widthLevelGuan);
            int[] waveguan = new int[]{ampLevelGuan, widthLevelGuan};

            int ampLevelChi = BleDataUtil.byteToInt(currentPayload[13]);
            int widthLevelChi = BleDataUtil.byteToInt(currentPayload[14]);
            LogUtil.w(TAG, "ampLevelChi:" + ampLevelChi + "widthLevelChi:" + widthLevelChi);
            int[] wavechi = new int[]{ampLevelChi, widthLevelChi};

            if (mIMeasureListener != null)
                mIMeasureListener.onRealTimeWaveGet(wavecun, waveguan, wavechi, heart);
        }
    }

    /**
     * Stores each reply's data as a hex string and requests the next step until 9 replies exist,
     * then reports the batch together with the text and figure results.
     */
    private void onSanBuJiuHouGet(byte[] currentPayload) {

        // The data runs from offset 14 to 2 bytes before the end, so a 30-byte frame yields 14
        // data bytes.
        byte[] data = BleDataUtil.SubArray(currentPayload, 14, currentPayload.length - 16);
        LogUtil.w(TAG, "result.length:" + data.length);
        SanBuJiuHou sanBuJiuHou = new SanBuJiuHou();
        sanBuJiuHou.data = HexUtil.formatHexString(data);
        LogUtil.w(TAG, "sanBuJiuHou.data :" + sanBuJiuHou.data);

        sanBuJiuHous.add(sanBuJiuHou);
        LogUtil.e(TAG, " getSanBuJiuHou();" + sanBuJiuHous.size());
        //9次指令:
        if (sanBuJiuHous.size() < 9) {
            commandPos += 1;
            getSanBuJiuHou();
        } else {
            LogUtil.e(TAG, " getSanBuJiuHou() complete");

            // Reporting needs both the text and figure results; otherwise onMeasureFailed(null) is
            // called, and the list and commandPos keep their values.
            if (pulsebean != null && pulseFigure != null) {
                if (mIMeasureListener != null) {
                    mIMeasureListener.onPulseResult(pulsebean, pulseFigure, sanBuJiuHous, null, null);
                }
                if (mTimeOutHelper != null && timeoutListener != null) {
                    mTimeOutHelper.stopTimer();
                }
                // Cleared after reporting so the next run starts at step 0 with an empty list.
                sanBuJiuHous.clear();
                commandPos = 0;
            } else {
                mIMeasureListener.onMeasureFailed(null);
            }

        }
    }


    private List<byte[]> getSubData(byte[] data) {
        List<byte[]> list = new ArrayList<>();
        while (data.length >= 10) {
            byte[] bytes = BleDataUtil.SubArray(data, 0, 10);
            list.add(bytes);
            data = BleDataUtil.SubArray(data, 10, data.length - 10);
        }

        return list;
    }

    /**
     * Status frame: byte 8 is the status code, byte 9 the battery level. Beyond storing these two
     * values nothing happens without mIDeviceInterface, since every callback and the status switch
     * sit inside that check.
     */
    private void parseDeviceStatus(byte[] currentPayload) {
        byte[] byteStatus = BleDataUtil.SubArray(currentPayload, 8, 2);
        status = BleDataUtil.byteToInt(byteStatus[0]);
        byte battery = byteStatus[1];
        this.battery = battery;
        Log.w(TAG, "battery:" + battery);
        if (mIDeviceInterface != null) {
            mIDeviceInterface.onStatus(status, battery);
            // Low-battery warnings are skipped while measuring, before versions are known, and for
            // hardware versions 7022 to 7024.
            if (!isMeasuring && isVersionGet) {
                if (!(yjversion >= 7022 && yjversion <= 7024)) {
                    onPowerChange(battery);
                }
            }

            // currentMeasureStatus filters repeats: the actions for states 2 to 5 and 255 run only
            // on a change into that state, so the first status-5 frame calls getResult and later
            // identical frames do nothing.
            switch (status) {

                //0:空闲
                case 0:
                    currentMeasureStatus = 0;
                    LogUtil.w(TAG, "idle");
                    break;
                //1:已连接
                case 1:
                    currentMeasureStatus = 1;
                    LogUtil.w(TAG, "已连接,当前电量:" + battery);
                    break;
                //2: 开始测量
                case 2:
                    if (currentMeasureStatus != 2) {
                        currentMeasureStatus = 2;
                        LogUtil.w(TAG, "开始测量");
                    }
                    break;
                //3: 预加压完成
                case 3:
                    if (currentMeasureStatus != 3) {
                        currentMeasureStatus = 3;
                        LogUtil.w(TAG, "预加压完成（~5s）");
                    }
                    break;
                //4: 数据采集完成
                case 4:
                    if (currentMeasureStatus != 4) {
                        currentMeasureStatus = 4;
                        LogUtil.w(TAG, "数据采集完成（60 ~ 80 s）");
                    }
                    break;
                //5: 放气复位完成，获取结果
                case 5:
                    if (currentMeasureStatus != 5) {
                        currentMeasureStatus = 5;
                        LogUtil.w(TAG, "放气复位完成（~1 s）");
                        getResult();
                    }
                    break;

                case 240:
                    LogUtil.w(TAG, "无结果（待定，未使用）");
                    break;
                case 255:
                    //255:传感器初始化失败或读取错误
                    if (currentMeasureStatus != 255) {
                        currentMeasureStatus = 255;
                        LogUtil.w(TAG, "传感器初始化失败或读取错误,请重启设备...");
                        // recycle disconnects and clears the device before the failure callback.
                        // It does not reset currentMeasureStatus, so further 255 frames do not
                        // repeat this block.
                        recycle();
                        if (mIDeviceInterface != null) {
                            mIDeviceInterface.onInitSensorFailed();
                        }
                    }

                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Heat-map row: 96 two-byte values (192 bytes from offset 8) read as hundredths, a 4-byte time
     * at 200 and a 2-byte force at 204. They are stored as one CSV row of force, time and the 96
     * values, 98 columns in all, so frames must be at least 206 bytes long.
     */
    private void getHeatImg(byte[] currentPayload) {
        /*热图csv数据*/
        float[] data = null;
        String force = null;
        String time = null;
        LogUtil.w(TAG, "热图 len" + ":" + currentPayload.length);
        int dataPointCounts = 2 + 96;
        String[] rowData = new String[dataPointCounts];
        byte[] heatData = BleDataUtil.SubArray(currentPayload, 8, 192);
        //时间点 4B
        byte[] timeByte = BleDataUtil.SubArray(currentPayload, 200, 4);
        //发力点 2B
        byte[] forceByte = BleDataUtil.SubArray(currentPayload, 204, 2);
        //处理
        data = new float[96];
        force = Integer.toString(BleDataUtil.byteToShort(forceByte));
        rowData[0] = force;
        time = Integer.toString(BleDataUtil.byte2Int(timeByte));
        rowData[1] = time;
        LogUtil.w(TAG, "热图data force:" + force);
        LogUtil.w(TAG, "热图data time:" + time);
        for (int i = 0; i < 96; i++) {
            data[i] = BleDataUtil.byteToShort(BleDataUtil.SubArray(heatData, i * 2, 2)) / 100f;
            rowData[i + 2] = Float.toString(data[i]);
        }
        // Rows accumulate until saveCsv writes them; csvData must exist, which startMeasure
        // ensures.
        csvData.add(rowData);
    }




    /**
     * Writes all heat-map rows to PATH_ROOT/report/csv/ under the name
     * yyMMddHHmmss_devicename_L.csv or _R.csv, then reports the results with the file path. An
     * empty list or a write error ends in onMeasureFailed instead.
     */
    protected void saveCsv() {
        if (csvData.size() == 0) {
            LogUtil.w(TAG, "CSV无数据或正在测脉中...");
            if (mTimeOutHelper != null && timeoutListener != null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
            return;
        }
        LogUtil.w(TAG, "热图 csvData size" + ":" + csvData.size());
        String pDate = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String lr = (hand == HAND_LEFT) ? "L" : "R";

        // A device name A/B becomes A_B, and a null name becomes the text null through
        // String.valueOf.
        String deviceName = String.valueOf(bleDevice.getName())
                .replace(File.separatorChar, '_')
                .replace('/', '_');
        fileName = pDate + "_" + deviceName + "_" + lr + ".csv";
        File fileDir = new File(PATH_ROOT + PATH_CSV);
        // If the directories cannot be created, FileWriter throws and the IOException branch
        // reports failure.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String path = fileDir.getAbsolutePath() + File.separator + fileName;
        try {
            CSVWriter csvWriter = new CSVWriter(new FileWriter(path));
            csvWriter.writeAll(csvData);
            csvWriter.close();
            // Rows are cleared only after a successful write. On IOException they stay in csvData
            // and the measurement is reported as failed.
            csvData.clear();
        } catch (IOException e) {
            e.printStackTrace();
            if (mTimeOutHelper != null && timeoutListener != null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
            return;
        }
        LogUtil.w(TAG, "保存csv成功");
        // The listener must also implement IMeasureListenerHeatMap, since it is cast to that type
        // on the next line; a listener that does not would throw ClassCastException.
        if (mIMeasureListener != null) {
            ((IMeasureListenerHeatMap) mIMeasureListener).onPulseResult(pulsebean, pulseFigure, null, pulseCharacter, totalPulse,path);
            if (mTimeOutHelper != null && timeoutListener != null) {
                mTimeOutHelper.stopTimer();
            }
        }
    }


    /**
     * Version frame: hardware version is 4 bytes at offset 8, firmware version 4 bytes at 12, data
     * version 2 bytes at 16.
     */
    private void parseVersion(byte[] currentPayload) {
        {
            LogUtil.w(TAG, "parseVersion");
            byte[] bytesYJ = BleDataUtil.SubArray(currentPayload, 8, 4);
            byte[] bytesGJ = BleDataUtil.SubArray(currentPayload, 12, 4);
            byte[] bytesSJ = BleDataUtil.SubArray(currentPayload, 16, 2);


            yjversion = BleDataUtil.byte2Int(bytesYJ);
            gjversion = BleDataUtil.byte2Int(bytesGJ);
            sjversion = BleDataUtil.byteToShort(bytesSJ);

            LogUtil.w(TAG, "硬件版本 原始 bytes:" + Arrays.toString(bytesYJ));
            LogUtil.w(TAG, "硬件版本 大端:" + yjversion);
            LogUtil.w(TAG, "硬件版本 小端:" + BleDataUtil.byte2IntS(bytesYJ));
            // Only a 22-byte frame carries the 2-byte channel at 18; otherwise channel keeps its
            // previous value.
            if (currentPayload.length == 22) {
                byte[] bytesChannel = BleDataUtil.SubArray(currentPayload, 18, 2);
                channel = BleDataUtil.byteToShort(bytesChannel);
            }

            //回调这里的信息
            if (mIDeviceInterface != null) {
                // isVersionGet is set only when a device listener is registered, so without one,
                // low-battery checks stay off.
                mIDeviceInterface.onVersion(yjversion, gjversion, sjversion, channel);
                isVersionGet = true;
            }
            LogUtil.w(TAG, "硬件版本:" + yjversion);
            LogUtil.w(TAG, "固件版本:" + gjversion);
            LogUtil.w(TAG, "数据版本:" + sjversion);
            LogUtil.w(TAG, "渠道号:" + channel);
        }
    }


    /**
     * Sends one command frame to FFF2. writeSerial is incremented in each success callback, so the
     * serial in the next command depends on earlier writes having completed; a failed write leaves
     * it unchanged.
     */
    private void write(byte[] bytes) {
        LogUtil.w(TAG, "write:" + HexUtil.formatHexString(bytes));
        BleManager.getInstance().write(
                bleDevice,
                DEV_SERVICE_UUID,
                APP_DATA_BUFF_UUID,
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        writeSerial += 1;

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.w(TAG, "exception:" + exception.toString());
                    }
                });
    }

    //低于30%、20%、10%电量时各只提示一次，电量回升后重新允许提示。
    private void onPowerChange(int battery) {
        // Example: 35 → 25 sends the 30 warning; 25 → 15 sends the 20 warning and marks 30 as
        // sent; 15 → 25 sends nothing but clears the 20 flag, so a later drop to 15 warns again.
        // Only a level of 30 or more clears all three.
        Log.w(TAG, "onPowerChange");
        if (battery < 30 && battery >= 20) {//低于30%电
            if (!notify30) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(30);
                    // Flags are set only when a listener received the warning, so a warning missed
                    // with no listener is sent once one is registered.
                    notify30 = true;
                }
            }
            notify20 = false;
            notify10 = false;
        } else if (battery < 20 && battery >= 10) {
            if (!notify20) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(20);
                    notify20 = true;
                }
            }
            // Lower bands also mark the higher thresholds as sent, so recovering into a higher
            // band does not repeat its warning.
            notify30 = true;
            notify10 = false;
        } else if (battery < 10) {
            if (!notify10) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(10);
                    notify10 = true;
                }
            }
            notify30 = true;
            notify20 = true;

        } else {
            notify30 = false;
            notify20 = false;
            notify10 = false;

        }
    }


}
