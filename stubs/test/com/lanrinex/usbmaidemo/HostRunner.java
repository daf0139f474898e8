/*
 * Host runner: stands in for an Android device running the app. It starts the pulse cloud and OSS
 * stand-ins on loopback, attaches the USB and BLE pulse device stand-ins, launches MainActivity the
 * way the launcher does and saves a screenshot to target/start/main.png. Not part of the test run:
 * started by the README's start command (mvn test -Dtest=HostRunner).
 */
package com.lanrinex.usbmaidemo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.pulse.net.OssServer;
import com.lanrinex.tyusbsdk.pulse.net.PulseCloudServer;
import com.weldelio.ble.BlePulseDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
public class HostRunner {

    @Test
    public void start() throws Exception {
        PulseCloudServer.start();
        OssServer.start();
        try {
            new FakeTyUsbDevice().attach(true);
            new BlePulseDevice("C0:11:22:33:44:55", "TY-3", 3000).advertise();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/main.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MainActivity started; screenshot: " + png.getAbsolutePath());
        } finally {
            OssServer.stop();
            PulseCloudServer.stop();
        }
    }
}
