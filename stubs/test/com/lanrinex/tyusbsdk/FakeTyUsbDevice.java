// Stands in for the TY USB pulse device. It attaches a UsbDevice with TYUsbDeviceService's
// vendor/product ids through Robolectric's ShadowUsbManager (with or without permission), reads
// the commands the service writes to the connection and answers in the service's protocol (see
// the top of TYUsbDeviceService). After "WAIT" it streams, on the main looper's clock, one ROW and
// one RT line every 100 ms from a small simulated measurement (a 60 bpm pulse wave on 3 x 32
// channels, a cuff that inflates to 260 mmHg (26000 in column 98), holds, and 104 s after "START"
// deflates), and each second a PF and an AMP group from the last beat. "CANCEL" stops the stream.
// Robolectric's UsbManager shows no permission dialog: answerPermission gives the user's answer.
// Robolectric does not create bound services, so it also builds TYUsbDeviceService and hands its
// binder to every bindService.
package com.lanrinex.tyusbsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FakeTyUsbDevice {
    public static final String NAME = "TY-P5-0001";
    private static final long TICK = 100;
    private static final long HOLD = 104000;
    private static final int PACKET = 64;

    public final TYUsbDeviceService service;
    public final UsbDevice device;
    /** Every command line the service sent, in order. */
    public final List<String> commands = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowUsbManager usbManager = shadowOf(app.getSystemService(UsbManager.class));
    private final Handler main = new Handler(Looper.getMainLooper());
    private final StringBuilder command = new StringBuilder();
    private final long[][] beat = new long[3][10];
    private UsbDeviceConnection connection;
    private boolean streaming;
    private long time;
    private long startAt;
    private int cuff;

    public FakeTyUsbDevice() {
        service = Robolectric.buildService(TYUsbDeviceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TYUsbDeviceService.class), service.onBind(null));
        UsbInterface intf = new UsbInterface(0, 0, "TY", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "TY", 0, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", TYUsbDeviceService.VENDOR_ID,
                TYUsbDeviceService.PRODUCT_ID, 0, 0, 0, "Lanrinex", "TY pulse", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    public void attach(boolean permitted) {
        usbManager.addOrUpdateUsbDevice(device, permitted);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK);
    }

    public void detach() {
        main.removeCallbacks(tick);
        usbManager.removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user's answer to the permission dialog the service asked for. */
    public void answerPermission(boolean granted) {
        if (granted) {
            usbManager.addOrUpdateUsbDevice(device, true);
        }
        app.sendBroadcast(new Intent(TYUsbDeviceService.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            UsbDeviceConnection now = ReflectionHelpers.getField(service, "connection");
            if (now != connection) {
                connection = now;
                command.setLength(0);
                streaming = false;
            }
            if (connection != null) {
                readCommands();
                if (streaming) {
                    stream();
                }
            }
            main.postDelayed(this, TICK);
        }
    };

    private void readCommands() {
        InputStream in = shadowOf(connection).getOutgoingDataStream();
        try {
            while (in.available() > 0) {
                int b = in.read();
                if (b == '\n') {
                    onCommand(command.toString());
                    command.setLength(0);
                } else {
                    command.append((char) b);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onCommand(String c) {
        commands.add(c);
        if (c.equals("NAME?")) {
            send("NAME " + NAME + "\n");
        } else if (c.equals("VER?")) {
            send("VER 5 12 3 96\n");
        } else if (c.equals("STATUS?")) {
            send("STATUS " + (!streaming ? 0 : startAt < 0 ? 1 : 2) + "\n");
        } else if (c.startsWith("WAIT ")) {
            streaming = true;
            time = 0;
            startAt = -1;
            cuff = 0;
        } else if (c.equals("START") && streaming) {
            startAt = time;
        } else if (c.equals("CANCEL")) {
            streaming = false;
        }
    }

    // 60 bpm pulse wave, about -40..40
    private static double wave(long ms) {
        double p = 2 * Math.PI * ms / 1000.0;
        return 30 * Math.sin(p) + 10 * Math.sin(2 * p);
    }

    private void stream() {
        time += TICK;
        if (startAt >= 0 && time - startAt > HOLD) {
            cuff = Math.max(0, cuff - 800);
        } else {
            cuff = Math.min(26000, cuff + 1000);
        }
        double gain = cuff / 26000.0;
        StringBuilder values = new StringBuilder();
        for (int k = 0; k < 3; k++) {
            double w = wave(time - 100 * k) * gain;
            beat[k][(int) (time / TICK % 10)] = Math.round(w);
            for (int s = 0; s < 32; s++) {
                values.append(',').append(Math.round(w * (0.4 + 0.6 * Math.sin(Math.PI * (s + 0.5) / 32))));
            }
        }
        long ripple = Math.round(wave(time) * gain);
        send("ROW " + time + values + "," + (cuff / 2 + ripple) + "," + (cuff + ripple) + "\n"
                + "RT " + time + values + "\n");
        if (time % 1000 == 0) {
            StringBuilder pf = new StringBuilder("PF");
            StringBuilder amp = new StringBuilder("AMP " + time);
            double[] ampGain = {1.0, 1.25, 0.8};
            for (int k = 0; k < 3; k++) {
                int lo = 0;
                int hi = 0;
                for (int i = 1; i < 10; i++) {
                    lo = beat[k][i] < beat[k][lo] ? i : lo;
                    hi = beat[k][i] > beat[k][hi] ? i : hi;
                }
                // slot i holds the sample at time - 1000 + i * 100 (slot 0 is "time" itself)
                pf.append(' ').append(slotTime(lo)).append(' ').append(slotTime(hi));
                amp.append(' ').append(Math.round((beat[k][hi] - beat[k][lo]) * ampGain[k]));
            }
            send(pf + "\n" + amp + "\n");
        }
    }

    private long slotTime(int slot) {
        return slot == 0 ? time : time - 1000 + slot * TICK;
    }

    /**
     * Sends raw text as the device would, in 64-byte packets padded with zero bytes, and waits
     * until the service's reader has taken it.
     */
    public void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        shadowOf(connection()).writeIncomingData(Arrays.copyOf(bytes, (bytes.length + PACKET - 1) / PACKET * PACKET));
        Object request = Shadow.extract(ReflectionHelpers.getField(service, "request"));
        PipedOutputStream out = ReflectionHelpers.getField(request, "incomingDataPipedOutputStream");
        PipedInputStream in = ReflectionHelpers.getField(request, "incomingDataPipedInputStream");
        try {
            // Robolectric's pipe wakes a waiting reader only on flush
            out.flush();
            for (int i = 0; i < 500 && in.available() > 0; i++) {
                Thread.sleep(2);
            }
            Thread.sleep(2);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private UsbDeviceConnection connection() {
        return connection != null ? connection : ReflectionHelpers.getField(service, "connection");
    }
}
