package com.lanrinex.tyusbsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.OssServer;
import com.lanrinex.tyusbsdk.pulse.net.PulseCloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Set-up shared by the USB screen tests: cloud and OSS stand-ins, permissions, the device stand-in. */
public final class UsbRig {

    public static FakeTyUsbDevice start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Environment.isExternalStorageManager() reads the first external dir
        ShadowEnvironment.addExternalDir("emulated");
        PulseCloudServer.start();
        OssServer.start();
        LanrinexManager.getInstance().init("demo-app", "demo-secret", app);
        return new FakeTyUsbDevice();
    }

    /** Advances the main looper clock by ms, 100 ms a step, then lets the device reader catch up. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int i = 0; i < 3; i++) {
            step(0);
        }
    }

    /** Advances the clock 20 ms at a time until done holds, giving the network real time. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            step(20);
        }
    }

    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        step(0);
    }

    private static void step(long ms) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
