/*
 * Runs the timed measurement screen end to end against the fake device. Before the screen starts,
 * the test connects the fake through the service binder, fetches a fresh authorization token over
 * HttpUtil and sets a measure id, then launches via toTargetMeasure. It checks that the amplitude
 * chart holds data, that the device was last sent CANCEL and that the screen finishes with
 * RESULT_OK. A second test checks that confirming the back-key dialog stops the device.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.TYUsbDeviceService;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.UsbRig;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeasureFlowActivityUsbTest {

    @Test
    public void targetMeasureRunsTheTimedMeasurementToResultOk() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        fake.attach(true);
        ((TYUsbDeviceService.TYUsbBinder) fake.service.onBind(null)).connectDefaultTYDevice(null);
        // Cleared first so the wait below ends only when this request stores a new token, not on a
        // value left by another test.
        HttpUtil.AuthorizationValue = null;
        HttpUtil.getInstance().getRequestQueue(RuntimeEnvironment.getApplication()).check(new HttpImpl<String>() {
            @Override
            public void showError(String message) {
                // Any error from the token request fails the test at once instead of leaving the
                // wait to time out.
                throw new AssertionError(message);
            }

            @Override
            public void showResponse(String token) {
                HttpUtil.AuthorizationValue = token;
            }
        });
        UsbRig.until(() -> HttpUtil.AuthorizationValue != null);
        USBDataTemp.getInstance().measure_id = "flow-1";

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanrinexManager.getInstance().toTargetMeasure("u1", MeasureFlowActivity.class, host, null, null);
        ActivityController<MeasureFlowActivity> flow = Robolectric.buildActivity(MeasureFlowActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The rig is run long enough for the whole measurement to finish on the fake device before
        // the chart and command log are read.
        UsbRig.run(103000);
        LineChart amplitude = flow.get().findViewById(R.id.rtagv).findViewById(R.id.lineChart);
        assertTrue(amplitude.getData().getEntryCount() > 0);
        for (int set = 0; set < 3; set++) { // cun, guan and chi all on the shown left axis
            assertEquals(YAxis.AxisDependency.LEFT, amplitude.getData().getDataSetByIndex(set).getAxisDependency());
        }
        // Even a completed measurement ends with CANCEL as the last command sent to the device.
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));
        // Finishing may happen after a further step, so the test polls for it rather than
        // asserting straight away.
        UsbRig.until(() -> flow.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flow.get()).getResultCode());
    }

    @Test
    public void backKeyConfirmStopsTheDevice() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        fake.attach(true);
        ((TYUsbDeviceService.TYUsbBinder) fake.service.onBind(null)).connectDefaultTYDevice(null);
        UsbRig.run(300);
        MeasureFlowActivity flow = Robolectric.buildActivity(MeasureFlowActivity.class).setup().get();
        UsbRig.run(5000);
        flow.onBackPressed();
        // tv_right is the confirming button of the stop dialog that the back key opens.
        UsbRig.clickInDialog(R.id.tv_right);
        UsbRig.run(200);
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));
        assertTrue(flow.isFinishing());
    }
}
