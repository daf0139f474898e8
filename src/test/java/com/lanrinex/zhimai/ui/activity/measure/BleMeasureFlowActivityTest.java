/*
 * Runs BleMeasureFlowActivity directly on a device linked through BleRig with a signed-in cloud,
 * and never goes through the main screen. One test feeds the waves of a three-second measurement
 * and checks that they reach the cun strip adapter, and that the flow ends OK with no CSV file
 * name. The other starts result-status polling for an id the cloud never saved, then counts the
 * error tips, including after a screen is destroyed.
 */
package com.lanrinex.zhimai.ui.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.MaiFlowAdapter;
import com.lanrinex.zhimai.R;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BlePulseDevice;
import com.weldelio.ble.BleRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

// The heat-map CSV path runs in MeasureMainActivityTest (type-7 device).
@RunWith(RobolectricTestRunner.class)
public class BleMeasureFlowActivityTest {

    @Test
    public void wavesDriveTheStripsAndWithoutHeatRowsTheResultGoesToSaveMai() throws Exception {
        BlePulseDevice device = BleRig.device(6001);
        device.collectSeconds = 3;
        BleRig.cloud(true);
        BleRig.connect(device);
        // The flow uses the uuid as the id it saves the measurement under.
        BleController.getInstance().setUuid("flow-measure-1");
        BleMeasureFlowActivity activity = Robolectric.buildActivity(BleMeasureFlowActivity.class).setup().get();
        BleRig.idle(8500);
        List<Integer> cun = ((MaiFlowAdapter) ((RecyclerView) activity.findViewById(R.id.asr_cun)).getAdapter()).getData();
        // Once the waves arrive, xi_16 is expected among the drawables in the cun strip.
        assertTrue(cun.contains(R.drawable.xi_16));
        BleRig.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without heat rows no CSV is written, so the file name stays null.
        assertEquals(null, BleController.getInstance().getFileName());
    }

    /**
     * Sleeps 5 ms of real time for each 100 ms of clock, so replies from network threads can land
     * between steps. For example, 30000 ms means 300 rounds.
     */
    private static void poll(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(5);
            BleRig.idle(100);
        }
    }

    @Test
    public void statusPollingShowsOneErrorAndEndsWithTheScreen() throws Exception {
        BlePulseDevice device = BleRig.device(6001);
        device.silent = true;
        BleRig.cloud(true);
        BleRig.connect(device);
        // Nothing is saved under this id, so the status request is expected to fail with
        // error_http.
        BleController.getInstance().setUuid("never-saved");
        BleMeasureFlowActivity activity = Robolectric.buildActivity(BleMeasureFlowActivity.class).setup().get();
        // startGetResultStatus is private, so reflection starts the polling without a full
        // measurement.
        ReflectionHelpers.callInstanceMethod(activity, "startGetResultStatus");
        poll(30000);
        assertEquals(1, DialogTipUtil.sDialogs.size()); // one error, no further polls or timeout
        assertEquals(activity.getString(R.string.error_http), BleRig.lastTip());

        ActivityController<BleMeasureFlowActivity> left = Robolectric.buildActivity(BleMeasureFlowActivity.class).setup();
        ReflectionHelpers.callInstanceMethod(left.get(), "startGetResultStatus");
        // The screen is destroyed right after polling starts. For the next 30 s no new tip may
        // appear, so polling has to stop with the screen.
        left.pause().stop().destroy();
        poll(30000);
        assertEquals(1, DialogTipUtil.sDialogs.size());
    }
}
