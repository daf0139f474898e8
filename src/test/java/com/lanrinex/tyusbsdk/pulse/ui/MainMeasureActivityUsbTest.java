/*
 * Exercises the USB entry screen with a fake device from UsbRig: each outcome of the scan button
 * (no device, permission refused, connected, already connected) is read from the latest toast. The
 * connected case also checks that the manager and the next screen's intent carry the device name,
 * and that the next screen can then talk to the device. Other tests cover the storage-permission
 * tip loop and the logo and skip buttons.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.UsbRig;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMeasureActivityUsbTest {

    @Test
    public void scanReportsEachConnectOutcome() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        MainMeasureActivity activity = Robolectric.buildActivity(MainMeasureActivity.class).setup().get();
        UsbRig.run(100);
        View scan = activity.findViewById(R.id.tv_scan);

        scan.performClick();
        // No device is attached yet, so this first click can only report that nothing is
        // connected.
        assertEquals("没有连接太一脉设备", ShadowToast.getTextOfLatestToast());

        fake.attach(false);
        UsbRig.run(1000);
        scan.performClick();
        // The fake answers the system permission request that the click raised; a refusal yields
        // the refusal toast.
        fake.answerPermission(false);
        UsbRig.run(0);
        assertEquals("您拒绝连接该设备", ShadowToast.getTextOfLatestToast());

        UsbRig.run(1000);
        scan.performClick();
        fake.answerPermission(true);
        UsbRig.run(300);
        assertEquals("已连接设备" + FakeTyUsbDevice.NAME, ShadowToast.getTextOfLatestToast());
        assertEquals(FakeTyUsbDevice.NAME, LanrinexManager.getInstance().getDeviceName());
        // A successful connect both stores the name in the manager singleton and starts
        // MeasureHandsActivity with the name in the "deviceName" extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureHandsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FakeTyUsbDevice.NAME, next.getStringExtra("deviceName"));

        UsbRig.run(1000);
        scan.performClick();
        // A further click while the connection is open reports it as already connected instead of
        // connecting again.
        assertEquals("您已连接该设备", ShadowToast.getTextOfLatestToast());

        // the next screen takes over the open connection
        Robolectric.buildActivity(MeasureHandsActivity.class, next).setup();
        UsbRig.run(100);
        UsbRig.clickInDialog(R.id.tv_i_know);
        UsbRig.run(1000);
        // The VER? query shows the second screen issued commands over the connection it inherited.
        assertTrue(fake.commands.contains("VER?"));
    }

    @Test
    public void storageTipReturnsAfterADenialOnlyWhileTheSystemCanAsk() throws Exception {
        UsbRig.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // sDialogs is static and so outlives earlier tests; clearing it makes the counts below
        // start from zero.
        DialogTipUtil.sDialogs.clear();
        MainMeasureActivity activity = Robolectric.buildActivity(MainMeasureActivity.class).setup().get();
        UsbRig.until(() -> DialogTipUtil.sDialogs.size() == 1);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Robolectric reports no rationale by default, which the activity treats as a permanent
        // denial, so no second tip appears.
        activity.onRequestPermissionsResult(1, storage, denied);
        assertEquals(1, DialogTipUtil.sDialogs.size()); // a permanent denial ends the loop
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // With a rationale allowed, the same denial raises the tip again, taking the count from 1
        // to 2.
        activity.onRequestPermissionsResult(1, storage, denied);
        assertEquals(2, DialogTipUtil.sDialogs.size());
    }

    @Test
    public void logoOpensHelpAndSkipCallsTheHost() throws Exception {
        UsbRig.start();
        boolean[] skipped = {false};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda is the skip callback; the flag array lets it record the call from inside the
        // lambda.
        LanrinexManager.getInstance().toMeasure("u1", host, MainMeasureActivity.class, () -> skipped[0] = true, null);
        // The activity is built from the intent the manager started on the host, so it sees the
        // same extras.
        MainMeasureActivity activity = Robolectric.buildActivity(MainMeasureActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.iv_logo).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_skip).performClick();
        assertTrue(skipped[0]);
    }
}
