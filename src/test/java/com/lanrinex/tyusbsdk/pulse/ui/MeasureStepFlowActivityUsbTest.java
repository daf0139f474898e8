/*
 * Tests the one-hand measuring screen for the ways a measurement can end early or fail. The
 * measuring helper connects the fake device through the service binder, opens the screen and waits
 * until the device has been sent WAIT L and START. The test class is itself an EventBus
 * subscriber, and its event field records the last UsbEvent while it is registered.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.TYUsbDeviceService;
import com.lanrinex.tyusbsdk.UsbEvent;
import com.lanrinex.tyusbsdk.UsbRig;
import com.lanrinex.tyusbsdk.pulse.net.OssServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeasureStepFlowActivityUsbTest {

    private UsbEvent event;

    /**
     * Invoked by EventBus only between register and unregister in the detach test; the last event
     * stays in the field for the assertion.
     */
    @Subscribe
    public void onUsbEvent(UsbEvent e) {
        event = e;
    }

    private MeasureStepFlowActivity measuring(FakeTyUsbDevice fake) {
        fake.attach(true);
        ((TYUsbDeviceService.TYUsbBinder) fake.service.onBind(null)).connectDefaultTYDevice(null);
        UsbRig.run(300);
        MeasureStepFlowActivity flow = Robolectric.buildActivity(MeasureStepFlowActivity.class).setup().get();
        UsbRig.run(5000);
        assertTrue(fake.commands.contains("WAIT L"));
        assertTrue(fake.commands.contains("START"));
        return flow;
    }

    @Test
    public void cancelDialogAndBackKeyStopTheDevice() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        MeasureStepFlowActivity flow = measuring(fake);
        flow.findViewById(R.id.ll_back).performClick();
        // The back button's confirm dialog is shown through the looper, so it is drained before
        // the dialog is clicked.
        UsbRig.run(0);
        UsbRig.clickInDialog(R.id.tv_right);
        UsbRig.run(200);
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));
        assertTrue(flow.isFinishing());

        // The same fake is reused, so a second measurement on a freshly connected device must also
        // end with CANCEL.
        MeasureStepFlowActivity again = measuring(fake);
        again.onBackPressed();
        UsbRig.clickInDialog(R.id.tv_right);
        UsbRig.run(200);
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void failedCsvUploadShowsTheTipAndReturns203() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        MeasureStepFlowActivity flow = measuring(fake);
        // Stopping the upload server makes the CSV upload fail at the end of the run; the finally
        // block restarts it so later tests have a server.
        OssServer.stop();
        try {
            UsbRig.run(103000);
            UsbRig.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
            assertEquals(flow.getString(R.string.unify_8), tip.getText().toString());
            UsbRig.clickInDialog(R.id.tv_i_know);
            // Closing the failure tip returns 203 to the caller and finishes the screen.
            assertEquals(203, shadowOf(flow).getResultCode());
            assertTrue(flow.isFinishing());
        } finally {
            OssServer.start();
        }
    }

    @Test
    public void detachShowsTheTipAndPostsUsbEvent() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        MeasureStepFlowActivity flow = measuring(fake);
        // Registered only after measuring starts, so the captured event comes from the detach.
        EventBus.getDefault().register(this);
        fake.detach();
        UsbRig.run(0);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(flow.getString(R.string.usb_detach_tip), tip.getText().toString());
        UsbRig.clickInDialog(R.id.tv_i_know);
        // Unregistered before the assertions so a failure cannot leave this instance subscribed
        // for other tests.
        EventBus.getDefault().unregister(this);
        assertNotNull(event);
        assertTrue(flow.isFinishing());
    }
}
