// Stands in for the BLE pulse device (not here). Through Robolectric's Bluetooth shadows it
// advertises as a "TY..." device with service FFF0 (notify FFF1, write FFF2), accepts a GATT
// connection, and answers BleController's commands with frames of BleDataUtil's layout: status
// (type 1), version (240; hardware below 7000 = type-3 device, above = type-7) and, after the start
// command, a simulated measurement on the main looper's clock: status 2..5, realtime wave frames
// (18), heat-map rows (70, type-7 only) and on get-result the result JSON (4), character window
// (54), figure (56) and total pulse (58), all computed from the simulated wrist below.
package com.weldelio.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Sits between the app's GATT callback and Robolectric's shadow GATT: the connection interceptor
 * installs `link`, which forwards every event to the app's callback. Notifications reach the app
 * only after it writes the enable value to the notify descriptor. Written bytes collect in `inBuf`
 * until `BleDataUtil.checkValue` accepts a whole frame, which is then recorded in `commands` and
 * handled 30 ms later. A measurement runs as `tick`, posted once a second on the main looper. Each
 * tick's `sample` adds to `samples`, which `sendResult` later reads to build the result frames.
 */
public class BlePulseDevice {
    private static final byte[] HEADER = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    private static final int PRELOAD_S = 5;
    private static final float MAX_FORCE = 250;
    // simulated wrist, per position cun/guan/chi: force (g) of the strongest pulse, its amplitude, pulse width (mm)
    private static final float[] BEST_FORCE = {70, 120, 170}, AMP = {24, 34, 18}, WIDTH = {6, 9, 12};

    public final BluetoothDevice device;
    public final int hardware;
    public int battery = 80;
    public int heart = 72;
    public int collectSeconds = 60;
    public int chunk;            // > 0: every frame goes out split into notifications of this size
    public boolean failResult;   // the result reports {"success":false}
    public boolean silent;       // ignores the start command
    public final List<byte[]> commands = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(
            UUID.fromString(BleController.DEV_DATA_BUFF_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(
            UUID.fromString(BleController.APP_DATA_BUFF_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    private final BluetoothGattService service = new BluetoothGattService(
            UUID.fromString(BleController.DEV_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private int status = 1, serial, elapsed;
    private byte[] measureId = new byte[4];
    private byte[] inBuf = new byte[0];
    private final List<float[]> samples = new ArrayList<>(); // force, amp cun, amp guan, amp chi

    public BlePulseDevice(String mac, String name, int hardware) {
        this.hardware = hardware;
        notifyChar.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(writeChar);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            notifying = false;
            ShadowBluetoothGatt sg = shadowOf(g);
            sg.addDiscoverableService(service);
            sg.allowCharacteristicNotification(notifyChar);
            app = sg.getGattCallback();
            sg.setGattCallback(link);
            handler.postDelayed(() -> sg.notifyConnection(mac), 100);
        });
    }

    // appears in LE scans (those running now and later ones)
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (name.length + 1), 0x09}, 0, 9);
        adv.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback cb = scan.scanCallback();
            boolean match = scan.scanFilters().isEmpty();
            for (ScanFilter f : scan.scanFilters()) {
                match |= f.matches(result);
            }
            if (cb != null && match) {
                cb.onScanResult(1, result);
            }
        }
    }

    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(tick);
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c != writeChar) {
                return;
            }
            inBuf = BleDataUtil.MergerArray(inBuf, c.getValue());
            if (BleDataUtil.checkValue(inBuf)) {
                final byte[] frame = inBuf;
                commands.add(frame);
                handler.postDelayed(() -> onCommand(frame), 30);
                inBuf = new byte[0];
            } else if (inBuf.length >= 10 && inBuf.length >= (((inBuf[5] & 0xFF) << 8) | (inBuf[6] & 0xFF))) {
                inBuf = new byte[0];
            }
        }
    };

    public int count(int command) {
        int n = 0;
        for (byte[] c : commands) {
            if ((c[7] & 0xFF) == command) {
                n++;
            }
        }
        return n;
    }

    public static byte[] frame(int serial, int type, byte[] payload) {
        return BleDataUtil.getCommandBytes(HEADER, serial, payload, (short) type);
    }

    // one notification carrying exactly these bytes
    public void notifyRaw(byte[] data) {
        if (notifying) {
            app.onCharacteristicChanged(gatt, notifyChar, data);
        }
    }

    private void send(int type, byte[] payload) {
        byte[] f = frame(serial++, type, payload);
        int size = chunk > 0 ? chunk : f.length;
        for (int i = 0; i < f.length; i += size) {
            notifyRaw(Arrays.copyOfRange(f, i, Math.min(f.length, i + size)));
        }
    }

    private void sendStatus() {
        send(1, new byte[]{(byte) status, (byte) battery});
    }

    public void setBattery(int battery) {
        this.battery = battery;
        sendStatus();
    }

    public void sensorFault() {
        status = 255;
        sendStatus();
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void onCommand(byte[] f) {
        switch (f[7] & 0xFF) {
            case 0x01:
                sendStatus();
                break;
            case 0xF0:
                send(240, ByteBuf.of().i(hardware).i(30201).s(3).s(1).bytes());
                break;
            case 0x02: // 1 disconnect, 2 stop, 3 cancel
                handler.removeCallbacks(tick);
                status = 1;
                if (f[8] == 1) {
                    dropLink();
                }
                break;
            case 0x03:
                if (silent) {
                    break;
                }
                measureId = Arrays.copyOfRange(f, 8, 12);
                samples.clear();
                elapsed = 0;
                status = 2;
                sendStatus();
                handler.postDelayed(tick, 1000);
                break;
            case 0x04:
                sendResult();
                status = 1;
                break;
            default:
                break;
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            int k = elapsed - PRELOAD_S;
            if (k == 0) {
                status = 3;
            }
            if (k > 0 && k <= collectSeconds) {
                sample(k);
            }
            if (k == collectSeconds + 1) {
                status = 4;
            }
            if (k > collectSeconds + 1) {
                status = 5;
            }
            if (k <= 0 || k > collectSeconds) {
                sendStatus();
            }
            if (k < collectSeconds + 3) { // status 5 goes out twice
                handler.postDelayed(this, 1000);
            }
        }
    };

    private static float amp(int pos, float force) {
        float d = (force - BEST_FORCE[pos]) / 60;
        return AMP[pos] * (float) Math.exp(-d * d);
    }

    private void sample(int k) {
        float force = MAX_FORCE * k / collectSeconds;
        float[] s = {force, amp(0, force), amp(1, force), amp(2, force)};
        samples.add(s);
        ByteBuf wave = ByteBuf.of().b(heart);
        for (int p = 0; p < 3; p++) {
            wave.b(Math.min(14, Math.round(s[p + 1] / 3)));
            wave.b(WIDTH[p] < 8 ? 1 : s[p + 1] / WIDTH[p] > 3 ? 2 : 0); // 1 xi, 2 hua, 0 chang
        }
        send(18, wave.bytes());
        if (hardware <= 7000) {
            return;
        }
        ByteBuf row = ByteBuf.of();
        double beat = 1 + 0.3 * Math.sin(2 * Math.PI * heart / 60.0 * k);
        for (int p = 0; p < 3; p++) {
            for (int j = 0; j < 32; j++) {
                double d = (j - 15.5) / (WIDTH[p] / 2);
                row.s((int) Math.round(100 * s[p + 1] * Math.exp(-d * d) * beat));
            }
        }
        send(70, row.i((PRELOAD_S + k) * 1000).s(Math.round(force)).bytes());
    }

    private void sendResult() {
        boolean kongShi = hardware > 7000;
        float[] a = new float[3], f = new float[3], vital = new float[3];
        for (int p = 0; p < 3; p++) {
            for (float[] s : samples) {
                if (s[p + 1] > a[p]) {
                    a[p] = s[p + 1];
                    f[p] = s[0];
                }
            }
            for (int i = samples.size() - 1; i >= 0; i--) {
                if (samples.get(i)[p + 1] >= a[p] / 2 && samples.get(i)[0] <= f[p]) {
                    vital[p] = samples.get(i)[0];
                }
            }
        }
        JSONObject json = new JSONObject(), desc = new JSONObject();
        try {
            boolean ok = !failResult && !samples.isEmpty();
            String[] keys = {"cun", "guan", "chi"};
            float score = 100 - Math.abs(heart - 72) / 2f;
            for (int p = 0; p < 3; p++) {
                desc.put(keys[p], ok ? (f[p] < 100 ? "浮" : f[p] < 150 ? "中" : "沉") + (a[p] >= 30 ? "有力" : a[p] < 20 ? "无力" : "和缓") : "");
                score -= Math.abs(a[p] - 25) / 3;
            }
            desc.put("shuchi", ok ? (heart > 90 ? "数" : heart < 60 ? "迟" : "平") : "");
            json.put("success", ok).put("heart_rate", ok ? heart : 0).put("desc", desc.toString()).put("score", ok ? Math.round(score) : 0);
            send(4, BleDataUtil.MergerArray(measureId, json.toString().getBytes(StandardCharsets.UTF_8)));
            if (!ok) {
                return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ByteBuf window = ByteBuf.of(), figure = ByteBuf.of();
        float fu = 0, hua = 0, xian = 0, meanA = 0, solid = 0;
        for (int p = 0; p < 3; p++) {
            window.s(Math.round(a[p] * 100)).s(Math.round(f[p])).s(Math.round(WIDTH[p] * 10)).s(Math.round(a[p] / WIDTH[p] * 100)).s(Math.round(vital[p]));
            if (kongShi) {
                window.s(Math.round(a[p] * f[p] / 100));
            }
            float x = 6 / WIDTH[p], h = a[p] / WIDTH[p] / 4, u = (MAX_FORCE - f[p]) / MAX_FORCE, sh = a[p] / 40;
            figure.s(Math.round(x * 100)).s(Math.round(h * 100)).s(Math.round(u * 100));
            if (kongShi) {
                figure.s(Math.round(sh * 100));
            }
            fu += u / 3;
            hua += h / 3;
            xian += x / 3;
            meanA += a[p] / 3;
            solid += sh / 3;
        }
        send(54, window.s(heart).bytes());
        send(56, figure.s(Math.round(heart / 72f * 100)).b(heart).bytes());
        // 浮 沉 迟 数 虚 实 滑 弦 (+ 空 实 for the type-7 device), each level + value 0..100
        float[] total = {fu, 1 - fu, (72 - heart) / 20f, (heart - 72) / 20f, 1 - meanA / 34, meanA / 34, hua, xian, 1 - solid, solid};
        ByteBuf tp = ByteBuf.of();
        for (int i = 0; i < (kongShi ? 10 : 8); i++) {
            int v = Math.max(0, Math.min(100, Math.round(total[i] * 100)));
            tp.b(v >= 67 ? 2 : v >= 34 ? 1 : 0).s(v);
        }
        send(58, tp.bytes());
    }

    // big-endian payload builder
    private static class ByteBuf extends ByteArrayOutputStream {
        static ByteBuf of() {
            return new ByteBuf();
        }

        ByteBuf b(int v) {
            write(v);
            return this;
        }

        ByteBuf s(int v) {
            return b(v >> 8).b(v);
        }

        ByteBuf i(int v) {
            return s(v >> 16).s(v);
        }

        byte[] bytes() {
            return toByteArray();
        }
    }
}
