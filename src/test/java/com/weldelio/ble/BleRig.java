/*
 * Test helper for the BLE and measuring-screen tests, used in a fixed order. device must run first
 * in each test, because it wipes shared state and returns the device to talk to. cloud then brings
 * up the servers and LanrinexManager, with sign-in optional. connect comes last and links
 * BleController to the device. idle and until are the only ways the tests move the paused main
 * looper, and lastTip and clickLastTip act on the newest DialogTipUtil dialog.
 */
package com.weldelio.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.widget.TextView;

import com.lanrinex.pulse.fastble.BleManager;
import com.lanrinex.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.pulse.fastble.exception.BleException;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.OssServer;
import com.lanrinex.tyusbsdk.pulse.net.PulseCloudServer;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.weldelio.bean.SanBuJiuHou;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Per test: fresh singletons, Bluetooth on, the BLE device stand-in, the cloud/OSS stand-ins; connects BleController as MeasureMainActivity does.
public class BleRig {

    public static BlePulseDevice device(int hardware) {
        // Each class keeps its singleton in a static field named instance. Nulling it means the
        // next getInstance builds a new object, so no connection or token carries over from an
        // earlier test.
        for (Class<?> c : new Class<?>[]{BleController.class, BleManager.class, HttpUtil.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // EventBus.getDefault creates a new bus when defaultInstance is null, which drops
        // subscribers left by earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        HttpUtil.AuthorizationValue = null;
        // Closing leftover activities and clearing sDialogs lets tests count and index sDialogs
        // from zero.
        AppManager.getAppManager().finishAllActivity();
        DialogTipUtil.sDialogs.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // frames (and the screens' long animations) follow the clock the tests advance instead of running it ahead
        ShadowChoreographer.setPaused(true);
        return new BlePulseDevice("00:11:22:33:44:55", "TY-PULSE-1", hardware);
    }

    public static Application cloud(boolean signIn) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Both servers start before LanrinexManager.init so the SDK's requests have somewhere to
        // go.
        PulseCloudServer.start();
        OssServer.start();
        LanrinexManager.getInstance().init("demo-app", "demo-secret", app);
        if (signIn) {
            // The token from check goes straight into AuthorizationValue and showError does
            // nothing, so a failed sign-in ends as the "timed out" failure in until.
            HttpUtil.getInstance().getRequestQueue(app).check(new HttpImpl<String>() {
                public void showError(String error) {
                }

                public void showResponse(String token) {
                    HttpUtil.AuthorizationValue = token;
                }
            });
            until(() -> HttpUtil.AuthorizationValue != null);
        }
        return app;
    }

    public static Recorder connect(BlePulseDevice device) {
        Recorder recorder = new Recorder();
        BleController.getInstance().init(RuntimeEnvironment.getApplication());
        // The Recorder becomes the device listener. Tests that also want measure events register
        // it again as the IMeasureListener.
        BleController.getInstance().setIBLEInterface(recorder);
        // On success the device and the connected flag are stored in BleController, and on
        // disconnect the flag is cleared. Failure and start are ignored.
        BleManager.getInstance().connect(new BleDevice(device.device), new BleGattCallback() {
            public void onStartConnect() {
            }

            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }

            public void onConnectSuccess(BleDevice d, BluetoothGatt gatt, int status) {
                BleController.getInstance().setBleDevice(d);
                BleController.getInstance().setConnected(true);
            }

            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt gatt, int status) {
                BleController.getInstance().setConnected(false);
            }
        });
        // 500 ms of clock lets the connection finish before the Recorder is returned.
        idle(500);
        return recorder;
    }

    // what BleController reports to the device listener and to a measuring screen
    public static class Recorder implements IDeviceInterface, IMeasureListener {
        /**
         * Each recording callback adds one line in call order. The progress, wave, start, cancel
         * and timeout callbacks add nothing.
         */
        public final List<String> events = new ArrayList<>();

        public void onStatus(int status, int battery) {
            events.add("battery " + battery);
        }

        public void onVersion(int hardware, int firmware, int data, int channel) {
            events.add("version " + hardware);
        }

        public void onLowPowerNotify(int power) {
            events.add("low " + power);
        }

        public void onInitSensorFailed() {
            events.add("fault");
        }

        public void onStartMeasure() {
        }

        public void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart) {
        }

        public void onProgress(int progress) {
        }

        public void onCancelMeasure() {
        }

        public void onPulseResult(Pulsebean p, PulseFigure f, ArrayList<SanBuJiuHou> s, PulseCharacter c, TotalPulse t) {
            events.add("result");
        }

        public void onMeasureFailed(Pulsebean pulsebean) {
            events.add("failed");
        }

        public void onTimeOut() {
        }
    }

    // in 10 ms steps, so the paused Choreographer runs a frame at each vsync on the way
    public static void idle(long ms) {
        // When ms is not a multiple of 10 the last step is the remainder, so idle(25) idles 10, 10
        // and then 5.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
        }
    }

    // advances the clock 20 ms at a time until done holds, giving the network real time
    public static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails after 1500 rounds, which is 30 s of clock and about 7.5 s of real sleep.
            assertTrue("timed out", i < 1500);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
            idle(20);
        }
    }

    // text of the newest DialogTipUtil dialog
    public static String lastTip() {
        // Throws when no tip is open, and reads the text from the tip's tv_content view.
        return ((TextView) DialogTipUtil.sDialogs.get(DialogTipUtil.sDialogs.size() - 1).findViewById(R.id.tv_content)).getText().toString();
    }

    public static void clickLastTip(int id) {
        DialogTipUtil.sDialogs.get(DialogTipUtil.sDialogs.size() - 1).findViewById(id).performClick();
        // A 10 ms idle lets work posted by the click run before the caller asserts.
        idle(10);
    }
}
