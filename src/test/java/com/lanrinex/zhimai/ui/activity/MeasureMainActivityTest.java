/*
 * Drives MeasureMainActivity under Robolectric against a BleRig BlePulseDevice and the cloud
 * servers that BleRig starts. Each test calls open first. The helpers then build on one another in
 * a fixed order: scan opens the device dialog, connect selects the device and links it, and
 * measureLeft starts the left-hand measurement and returns the intent it started. Results come
 * from views, from the shadows of started activities, toasts and dialogs, from
 * DialogTipUtil.sDialogs, and from BatteryEvent posts that the test collects by registering itself
 * on the EventBus.
 */
package com.lanrinex.zhimai.ui.activity;

import static com.weldelio.ble.BleRig.idle;
import static com.weldelio.ble.BleRig.lastTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.zhimai.R;
import com.lanrinex.zhimai.ui.activity.measure.BleMeasureFlowActivity;
import com.lanrinex.zhimai.ui.activity.measure.Measure3Activity;
import com.weldelio.ble.BatteryEvent;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BlePulseDevice;
import com.weldelio.ble.BleRig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureMainActivityTest {
    /**
     * open grants these three permissions together or not at all, and the permission test passes
     * the same array back as the names in onRequestPermissionsResult.
     */
    private static final String[] BLE_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private BlePulseDevice device;
    private Application app;
    private ActivityController<MeasureMainActivity> controller;
    private MeasureMainActivity activity;
    /**
     * Holds battery values in the order they arrive, and fills only after open has registered the
     * test on the current EventBus.
     */
    private final List<Integer> batteries = new ArrayList<>();

    /**
     * EventBus calls this for each posted BatteryEvent, so events posted before the register call
     * at the end of open never reach the list.
     */
    @Subscribe
    public void onBattery(BatteryEvent event) {
        batteries.add(event.battery);
    }

    // opened the way the host opens it, through LanrinexManager.toMeasure
    private void open(int hardware, boolean permitted) throws Exception {
        // BleRig.device clears the EventBus default instance along with the other singletons, so
        // the register at the end of open has to come after this call or it would subscribe to a
        // bus that is already discarded.
        device = BleRig.device(hardware);
        // Shortens the collection time so that measurement flows finish within the clock the tests
        // advance.
        device.collectSeconds = 3;
        // With false, the screen does its own sign-in, and the until on AuthorizationValue below
        // waits for it.
        app = BleRig.cloud(false);
        if (permitted) {
            shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        }
        // Clears any result left by an earlier test, because the type-7 test waits for
        // getPulseResult to turn non-null.
        LanrinexManager.getInstance().setPulseResult(null);
        // A plain host activity calls toMeasure, and the intent that call starts is passed into
        // buildActivity, so the screen receives exactly the extras toMeasure puts in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanrinexManager.getInstance().toMeasure("user-1", host, MeasureMainActivity.class, null, null);
        controller = Robolectric.buildActivity(MeasureMainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
        // Waits for the screen's own sign-in to store a token, for at most 1500 rounds of 20 ms of
        // clock.
        BleRig.until(() -> HttpUtil.AuthorizationValue != null);
        idle(200);
        EventBus.getDefault().register(this);
    }

    private RecyclerView scan() {
        // The device has to advertise before the scan click, or the dialog's list would have
        // nothing to show.
        device.advertise();
        activity.findViewById(R.id.tv_scan).performClick();
        idle(100);
        // The scan click opens a dialog, and its recycler lists the devices that were found.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
    }

    private void connect() {
        RecyclerView list = scan();
        View connect = ShadowDialog.getLatestDialog().findViewById(R.id.tv_connect);
        connect.performClick();
        // A connect click with nothing selected gives the device_select_one toast. The item click
        // that follows selects position 0, so the second connect click goes ahead.
        assertEquals(activity.getString(R.string.device_select_one), ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        connect.performClick();
        // One second of clock lets the connection and the status and version exchanges finish
        // before callers assert.
        idle(1000);
    }

    private IntentForResult startedForResult(int requestCode) {
        IntentForResult[] next = new IntentForResult[1];
        // Each getNextStartedActivityForResult call removes the entry it returns, so launches with
        // other request codes are dropped until one matches. The one-element array lets the lambda
        // keep the match it pulled.
        BleRig.until(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode == requestCode);
        return next[0];
    }

    private IntentForResult measureLeft(Class<?> screen) {
        activity.findViewById(R.id.tv_left).performClick();
        // The left button has to start the given screen for REQUEST_MEASURE_LEFT with hand 0. The
        // default of -1 makes a missing extra fail the check.
        IntentForResult next = startedForResult(MeasureMainActivity.REQUEST_MEASURE_LEFT);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.intent.getIntExtra("hand", -1));
        return next;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private ImageView deviceImage() {
        return activity.findViewById(R.id.iv_device);
    }

    @Test
    public void connectReadsStatusAndVersionAndShowsTheDevice() throws Exception {
        open(6001, true);
        connect();
        assertEquals(View.VISIBLE, visibility(R.id.cl_second));
        assertEquals(View.GONE, visibility(R.id.cl_main));
        // getCreatedFromResId tells which drawable resource the image came from: hardware 6001 is
        // expected to show device_3 and to report connected type 3.
        assertEquals(R.drawable.device_3, shadowOf(deviceImage().getDrawable()).getCreatedFromResId());
        assertEquals(3, BleController.getInstance().getConnectedDeviceType());
        // The first posted BatteryEvent is expected to carry 80.
        assertEquals(80, (int) batteries.get(0));
    }

    @Test
    public void missingPermissionShowsTheTipAndBluetoothOffAsksToEnable() throws Exception {
        open(6001, false);
        // Without the permissions, the scan click shows a DialogTipUtil tip whose system message
        // view holds permission_ble_1.
        activity.findViewById(R.id.tv_scan).performClick();
        TextView tip = DialogTipUtil.sDialogs.get(0).findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.permission_ble_1), tip.getText().toString());
        // All three permissions are reported as denied, and the screen is expected to toast
        // ble_permission_disabled and open no second tip.
        activity.onRequestPermissionsResult(106, BLE_PERMISSIONS, new int[]{-1, -1, -1});
        assertEquals(activity.getString(R.string.ble_permission_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DialogTipUtil.sDialogs.size()); // a permanent denial asks no more

        shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        // Now the permissions are granted but the adapter is off, so the scan click has to ask to
        // enable Bluetooth and not scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.tv_scan).performClick();
        IntentForResult ask = startedForResult(MeasureMainActivity.REQUEST_ENABLE_BT);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The adapter is switched on and the device advertises before the OK result is delivered,
        // so the scan that follows the result finds exactly one device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device.advertise();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle(100);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void lowBatteryOncePerBandThenSensorFaultDropsTheDevice() throws Exception {
        open(6001, true);
        connect();
        // 25 and 24 fall in the same low-battery band, so only one low-power tip is expected.
        device.setBattery(25);
        device.setBattery(24);
        idle(100);
        assertEquals(1, DialogTipUtil.sDialogs.size());
        assertEquals(activity.getString(R.string.device_low_power_1), lastTip());

        // A sensor fault adds a second tip with device_fault, then a disconnect tip. The main
        // panel returns and the device image is cleared.
        device.sensorFault();
        idle(200);
        TextView fault = DialogTipUtil.sDialogs.get(1).findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.device_fault), fault.getText().toString());
        assertEquals(activity.getString(R.string.device_disconnect), lastTip());
        assertEquals(View.VISIBLE, visibility(R.id.cl_main));
        assertNull(deviceImage().getDrawable());
    }

    @Test
    public void reselectDisconnectsAndResetsThePanels() throws Exception {
        open(6001, true);
        connect();
        // ll_back acts as the reselect control and is expected to send a disconnect frame to the
        // device.
        activity.findViewById(R.id.ll_back).performClick();
        idle(200);
        byte[] last = device.commands.get(device.commands.size() - 1);
        // Joins bytes 7 and 8 of the last frame sent, high byte first, and expects 0x0201 after
        // the reselect.
        assertEquals("disconnect command", 0x0201, last[7] << 8 | last[8]);
        assertEquals(View.VISIBLE, visibility(R.id.cl_main));
        assertEquals(activity.getString(R.string.device_disconnect), lastTip());
    }

    @Test
    public void type3HandOpensMeasure3WhichClosesWhenTheLinkDrops() throws Exception {
        open(6001, true);
        connect();
        IntentForResult next = measureLeft(Measure3Activity.class);
        // The main screen is paused and stopped, as it would be behind the measuring screen,
        // before Measure3Activity is built from the captured intent.
        controller.pause().stop();
        Measure3Activity measure = Robolectric.buildActivity(Measure3Activity.class, next.intent).setup().get();
        // Three seconds of the measurement run before the link is dropped.
        idle(3000);
        device.dropLink();
        idle(100);
        assertEquals(activity.getString(R.string.device_disconnect), lastTip());
        // Confirming the disconnect tip is what makes the measuring screen finish.
        BleRig.clickLastTip(R.id.tv_i_know);
        assertTrue(measure.isFinishing());
    }

    @Test
    public void type7HandRunsTheHeatMapFlowThenSubmitOpensTheReport() throws Exception {
        open(7012, true);
        connect();
        assertEquals(R.drawable.device_7, shadowOf(deviceImage().getDrawable()).getCreatedFromResId());
        IntentForResult next = measureLeft(BleMeasureFlowActivity.class);
        BleMeasureFlowActivity flow = Robolectric.buildActivity(BleMeasureFlowActivity.class, next.intent).setup().get();
        // 11 s of clock, plus waiting for finish, covers the three-second collection and the
        // upload, and the flow has to end with RESULT_OK.
        idle(11000);
        BleRig.until(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        // The flow writes its rows to a CSV file under the external cache, named after
        // BleController's file name. The test expects 3 rows with 98 comma-separated values in the
        // first.
        File csv = new File(app.getExternalCacheDir(), "report/csv/" + BleController.getInstance().getFileName());
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals(3, rows.size());
        assertEquals(98, rows.get(0).split(",").length);

        // The flow was built on its own and not started by the main screen, so its OK result is
        // fed back by hand.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        TextView badge = activity.findViewById(R.id.tv_type_left);
        assertEquals(activity.getString(R.string.measure_succeed_tip), badge.getText().toString());
        activity.findViewById(com.lanrinex.tyusbsdk.R.id.tv_submit).performClick();
        // Only the left hand was measured, so submit asks for a single-hand confirmation, and
        // tv_left on that tip gives it.
        BleRig.clickLastTip(R.id.tv_left); // single-hand confirm
        BleRig.until(() -> LanrinexManager.getInstance().getPulseResult() != null);
        assertTrue(LanrinexManager.getInstance().getPulseResult().contains("LEFT"));
        boolean report = false;
        // Drains every activity the screen started and looks for SuccessActivity among them, since
        // other launches may be queued ahead of it.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            report |= SuccessActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(report);
    }

    @Test
    public void usbTabShowsTheOtgTipAndOpensTheHandsScreen() throws Exception {
        open(6001, true);
        ((TabLayout) activity.findViewById(R.id.tl)).getTabAt(1).select();
        idle(100);
        activity.findViewById(R.id.tv_otg).performClick();
        Dialog otg = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.otg_tip_3), ((TextView) otg.findViewById(R.id.tv_content)).getText().toString());
        otg.findViewById(R.id.tv_i_know).performClick();
        // Confirming the OTG tip opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.tv_scan).performClick();
        assertEquals(MeasureHandsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
