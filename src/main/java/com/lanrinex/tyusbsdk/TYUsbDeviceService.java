/*
 * Owns the USB link to one device and turns its text protocol into Handler messages. A client
 * binds, sets its Handler and calls connectDefaultTYDevice, which finds a matching device, asks
 * for permission when needed and opens it. A daemon reader thread joins incoming bytes into lines,
 * parses each in onLine and posts the result, while the binder's send methods write commands on
 * the caller's thread. Attach, detach and permission events arrive through usbReceiver; failures
 * go to the connect callback.
 */
package com.lanrinex.tyusbsdk;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 太一脉 USB 设备服务。线路协议（本服务自定义，纯 ASCII，每条消息以 '\n' 结尾，经 bulk 端点收发）：
 *   主机 -> 设备: "NAME?"  "VER?"  "STATUS?"  "WAIT L|R"(开始推送数据行，未开始测量)  "START"(开始测量)
 *                "CANCEL"(停止推送)  "UPDATE"(进入升级)
 *   设备 -> 主机: "NAME <名称>"                       -> what 10 (String，回调连接成功)
 *                "VER <硬件> <固件> <算法> <通道数>"    -> what 9 (TYDeviceSoftware)
 *                "STATUS <状态码>"                    -> what 8 (Integer)
 *                "ROW <c0>,<c1>,...,<c98>[,...]"      -> what 6 (List<String>)，至少 99 列数字：c0 时间(ms)，
 *                                                      c1-c96 通道值，c97 脉压(x100)，c98 袖带压(x100，整数)
 *                "RT <time>,<v1>,...,<v96>"           -> what 7 (RealTimeDataItem，time 为整数，
 *                                                      dataArray 含全部 97 个数，通道 n 位于下标 n)
 *                "PF <6 个整数>"                       -> what 11 (三组周期起止时间)
 *                "AMP <时间> <寸> <关> <尺>"            -> what 12 (List<Integer>)
 * 数字之间可用逗号或空格分隔；行间的 0 字节是包填充，忽略；无法解析的行丢弃。
 * 其余消息: 0 设备插入, 1 已连接设备拔出, 2/3 获得/拒绝权限, 4/5 设备打开成功/失败。
 */
public class TYUsbDeviceService extends Service {

    public static final int VENDOR_ID = 0x5459;   // "TY"
    public static final int PRODUCT_ID = 0x0001;
    /**
     * The permission PendingIntent in connectDefaultTYDevice sends this action, and usbReceiver
     * handles its result.
     */
    public static final String ACTION_USB_PERMISSION = "com.lanrinex.tyusbsdk.USB_PERMISSION";

    private final TYUsbBinder binder = new TYUsbBinder();
    private UsbManager usbManager;
    /**
     * Volatile because the reader thread reads it in post while other threads may replace it.
     */
    private volatile Handler handler;
    // 打开当前连接的页面的 handler：同一页面再次连接时提示已连接，新页面则接管连接
    private Handler connectHandler;
    /**
     * Replaced on every connectDefaultTYDevice call; fail does nothing while it is null.
     */
    private TYDeviceConnectCallback connectCallback;

    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbRequest request;
    /**
     * Cleared by close to stop the reader loop; volatile because that loop runs on its own thread.
     */
    private volatile boolean reading;
    private volatile String deviceName = "";
    private HandType currentHand;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only broadcasts about a device with the expected vendor and product id are handled;
            // the receiver runs on the main thread.
            if (usbDevice == null || !isTYDevice(usbDevice)) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                post(0, null);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Only the detach of the device that is open closes the link and posts 1; other
                // matching devices are ignored.
                if (usbDevice.equals(device)) {
                    close();
                    post(1, null);
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    post(2, null);
                    open(usbDevice);
                } else {
                    post(3, null);
                    fail(TYError.USB_AUTH_REJECTED);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(usbReceiver);
        close();
        super.onDestroy();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void post(int what, Object obj) {
        // The field is read once, so a concurrent setHandler(null) cannot clear it between the
        // check and the send; with no handler the message is dropped.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void fail(TYError error) {
        if (connectCallback != null) {
            connectCallback.deviceConnectedFailureCallback(error);
        }
    }

    private boolean isTYDevice(UsbDevice d) {
        return d.getVendorId() == VENDOR_ID && d.getProductId() == PRODUCT_ID;
    }

    /*************************************** 打开 / 关闭 ***************************************/

    private void open(UsbDevice usbDevice) {
        UsbDeviceConnection conn = usbManager.openDevice(usbDevice);
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        UsbInterface intf = null;
        // The loop stops at the first interface that has both a bulk IN and a bulk OUT endpoint.
        // Resetting in and out for each interface keeps endpoints from two interfaces from being
        // mixed. A null connection skips the loop, which leaves in null so the failure branch
        // below runs.
        for (int i = 0; conn != null && i < usbDevice.getInterfaceCount() && (in == null || out == null); i++) {
            intf = usbDevice.getInterface(i);
            in = null;
            out = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                // Only bulk endpoints count; if an interface has several in one direction, the
                // last one wins.
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = ep;
                    } else {
                        out = ep;
                    }
                }
            }
        }
        UsbRequest req = new UsbRequest();
        // The order of the checks matters: claimInterface runs only once both endpoints exist,
        // which also means conn is non-null. Passing force true detaches any kernel driver, and
        // the request is bound to the IN endpoint.
        if (in == null || out == null || !conn.claimInterface(intf, true) || !req.initialize(conn, in)) {
            if (conn != null) {
                conn.close();
            }
            post(5, null);
            fail(TYError.DEVICE_CONNECT_FAILED);
            return;
        }
        // Fields are written only after every step has succeeded, so a failed open leaves the
        // service disconnected.
        device = usbDevice;
        usbInterface = intf;
        outEndpoint = out;
        request = req;
        connection = conn;
        // The handler current at open becomes the owner that connectDefaultTYDevice compares
        // against.
        connectHandler = handler;
        // Set before the reader starts, since its loop exits at once while this is false.
        reading = true;
        startReader(conn, req, in.getMaxPacketSize());
        post(4, null);
        // 设备回复名称后才回调连接成功（what 10）
        send("NAME?");
    }

    private void close() {
        // Returns early when nothing is open, so close may run twice, as after a detach and then
        // onDestroy.
        if (connection == null) {
            return;
        }
        // Cleared before the request is closed, so the reader stops at its next check instead of
        // queuing again.
        reading = false;
        request.close();
        connection.releaseInterface(usbInterface);
        connection.close();
        connection = null;
        device = null;
        connectHandler = null;
        deviceName = "";
    }

    private void send(String command) {
        if (connection != null) {
            // Each command is US-ASCII with a trailing newline, so WAIT L goes out as 7 bytes. The
            // transfer blocks the calling thread for up to 1000 ms, and nothing is sent while
            // disconnected.
            byte[] bytes = (command + "\n").getBytes(StandardCharsets.US_ASCII);
            connection.bulkTransfer(outEndpoint, bytes, bytes.length, 1000);
        }
    }

    /*************************************** 读取与解析 ***************************************/

    private void startReader(UsbDeviceConnection conn, UsbRequest req, int packetSize) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(packetSize);
                // line lives across packets, so a message split over two transfers is joined
                // before it is parsed.
                StringBuilder line = new StringBuilder();
                while (reading) {
                    buffer.clear();
                    // One request is queued at a time and requestWait blocks until a request on
                    // this connection completes. The loop ends when queuing fails, when reading
                    // was cleared, or when a different request comes back.
                    if (!req.queue(buffer) || !reading || conn.requestWait() != req) {
                        break;
                    }
                    onBytes(line, buffer.array(), buffer.position());
                }
            }
        }, "TYUsbReader");
        reader.setDaemon(true);
        reader.start();
    }

    // 按换行拼接被拆分的消息
    private void onBytes(StringBuilder line, byte[] data, int length) {
        // Packets STAT and US 2 followed by zero padding give one call onLine("STATUS 2"); the
        // zero bytes are skipped and the text is trimmed.
        for (int i = 0; i < length; i++) {
            if (data[i] == '\n') {
                onLine(line.toString().trim());
                line.setLength(0);
            } else if (data[i] != 0) {
                line.append((char) (data[i] & 0xFF));
            }
        }
    }

    private void onLine(String text) {
        // The key is the text before the first space, and the rest is split into values: ROW 1,2
        // 3 gives key ROW and values 1, 2 and 3. A line with no space has an empty value array.
        int space = text.indexOf(' ');
        String key = space < 0 ? text : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1).trim();
        String[] v = rest.isEmpty() ? new String[0] : rest.split("[ ,]+");
        try {
            switch (key) {
                case "NAME":
                    // An empty name is ignored. deviceName is stored before posting, so
                    // getDeviceName already returns it when what 10 is handled.
                    if (!rest.isEmpty()) {
                        deviceName = rest;
                        post(10, rest);
                    }
                    break;
                case "VER":
                    // Hardware and firmware parse as int and the last two as short, so a value
                    // like 40000 in those places drops the line.
                    check(v.length == 4);
                    post(9, new TYDeviceSoftware(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                            Short.parseShort(v[2]), Short.parseShort(v[3])));
                    break;
                case "STATUS":
                    check(v.length == 1);
                    post(8, Integer.valueOf(v[0]));
                    break;
                case "ROW":
                    // Needs at least 99 values, each a valid double, and index 98 must be an
                    // integer, so 12.5 there drops the line. The posted list keeps the original
                    // strings and any extra columns.
                    check(v.length >= 99);
                    for (String s : v) {
                        Double.parseDouble(s);
                    }
                    Integer.parseInt(v[98]);
                    post(6, new ArrayList<>(Arrays.asList(v)));
                    break;
                case "RT":
                    // Needs exactly 97 values with an integer time; the time is also kept as the
                    // first float, so channel n sits at index n.
                    check(v.length == 97);
                    Integer.parseInt(v[0]);
                    List<Float> values = new ArrayList<>();
                    for (String s : v) {
                        values.add(Float.parseFloat(s));
                    }
                    post(7, new RealTimeDataItem(v[0], values));
                    break;
                case "PF":
                    post(11, ints(v, 6));
                    break;
                case "AMP":
                    post(12, ints(v, 4));
                    break;
                default:
                    LogUtils.d("未知消息: " + text);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d("丢弃错误消息: " + text);
        }
    }

    private static void check(boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Needs exactly count values, each a whole number in int range; otherwise it throws
     * IllegalArgumentException.
     */
    private static List<Integer> ints(String[] v, int count) {
        check(v.length == count);
        List<Integer> list = new ArrayList<>();
        for (String s : v) {
            list.add(Integer.valueOf(s));
        }
        return list;
    }

    /*************************************** Binder ***************************************/

    public class TYUsbBinder extends Binder {

        public TYUsbDeviceService getService() {
            return TYUsbDeviceService.this;
        }

        public TYDeviceConnectCallback getDeviceConnectCallback() {
            return connectCallback;
        }

        public boolean getSerialDeviceConnected() {
            return connection != null;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public HandType getCurrentHand() {
            return currentHand;
        }

        /**
         * The device map's iteration order decides which device connectDefaultTYDevice takes when
         * several are attached.
         */
        public List<UsbDevice> findTYDevices() {
            List<UsbDevice> devices = new ArrayList<>();
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                if (isTYDevice(d)) {
                    devices.add(d);
                }
            }
            return devices;
        }

        /**
         * When already connected, a taking-over page gets what 10 with the stored name, which is
         * empty if no NAME reply has arrived. When not connected, it reports NONE_USB_DEVICES,
         * opens the first device at once if permission is held, or requests permission and leaves
         * the open to usbReceiver.
         */
        public void connectDefaultTYDevice(TYDeviceConnectCallback callback) {
            connectCallback = callback;
            if (connection != null) {
                if (handler == connectHandler) {
                    fail(TYError.DEVICE_ALREADY_CONNECTED);
                } else {
                    connectHandler = handler;
                    post(10, deviceName);
                }
                return;
            }
            List<UsbDevice> devices = findTYDevices();
            if (devices.isEmpty()) {
                fail(TYError.NONE_USB_DEVICES);
            } else if (usbManager.hasPermission(devices.get(0))) {
                open(devices.get(0));
            } else {
                // 系统需向 PendingIntent 填入结果，故为 MUTABLE；setPackage 使其成为显式 Intent
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                usbManager.requestPermission(devices.get(0), PendingIntent.getBroadcast(TYUsbDeviceService.this, 0, intent, flags));
            }
        }

        public void disconnectCurrentTYDevice() {
            close();
        }

        public void sendDeviceStatusCommad() {
            send("STATUS?");
        }

        public void sendDeviceVersionCommand() {
            send("VER?");
        }

        public void sendDeviceUpdateCommand() {
            send("UPDATE");
        }

        public void sendMeasureWaitCommand(HandType handType) {
            currentHand = handType;
            send("WAIT " + (handType == HandType.LEFT_HAND ? "L" : "R"));
        }

        public void sendMeasureStartCommand() {
            send("START");
        }

        public void sendCancelMeasureCommand() {
            send("CANCEL");
        }
    }
}
