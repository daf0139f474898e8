/*
 * Runs Measure3Activity on its own. start resets the rig, sets the device's behaviour (a failed
 * result, or silence), signs in, sets the user id by reflection, connects, and sets hand 1 and the
 * measure id before the screen is built. The tests then advance the clock to cover a saved result,
 * a failed result, a timeout and a cancel, and use device.commands and device.count to check what
 * the screen sent.
 */
package com.lanrinex.zhimai.ui.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.PulseCloudServer;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.zhimai.R;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BlePulseDevice;
import com.weldelio.ble.BleRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Measure3ActivityTest {
    private BlePulseDevice device;

    private Measure3Activity start(boolean fail, boolean silent) throws Exception {
        device = BleRig.device(6001);
        device.collectSeconds = 3;
        device.failResult = fail;
        device.silent = silent;
        BleRig.cloud(true);
        // No toMeasure call runs here, so the user id is written straight into LanrinexManager.
        ReflectionHelpers.setField(LanrinexManager.getInstance(), "uid", "user-1");
        BleRig.connect(device);
        BleController.getInstance().setHand(1);
        BleController.getInstance().setUuid("measure-3");
        return Robolectric.buildActivity(Measure3Activity.class).setup().get();
    }

    @Test
    public void measurementResultIsSavedAndReturnsOk() throws Exception {
        Measure3Activity activity = start(false, false);
        HttpUtil.AuthorizationValue = "stale-token"; // the save meets "overdue", signs in again and saves
        BleRig.idle(9000);
        // One command counted under 3 goes out during the measurement, and after the finish there
        // is exactly one counted under 4.
        assertEquals(1, device.count(3));
        // the start payload carries the measure id and the hand
        assertEquals(1, device.commands.get(0)[12]);
        BleRig.until(activity::isFinishing);
        // After the overdue reply and the second sign-in, still only one command counted under 4
        // is sent.
        assertEquals(1, device.count(4));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // saved under the measure id that MeasureMainActivity combines
        Map<String, ?> records = ReflectionHelpers.getStaticField(PulseCloudServer.class, "records");
        assertTrue(records.containsKey("measure-3"));
    }

    @Test
    public void failedResultShowsMeasureFailedAnd203() throws Exception {
        Measure3Activity activity = start(true, false);
        BleRig.idle(11000);
        assertEquals(activity.getString(R.string.measure_failed), BleRig.lastTip());
        BleRig.clickLastTip(R.id.tv_i_know);
        // A failed result ends with result code 203 once tv_i_know on the measure_failed tip is
        // clicked.
        assertEquals(203, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silentDeviceTimesOutWith203() throws Exception {
        Measure3Activity activity = start(false, true);
        // No tip shows at 159 s, and the timeout tip shows by 161 s, so the timeout falls between
        // those two points of clock.
        BleRig.idle(159000);
        assertTrue(DialogTipUtil.sDialogs.isEmpty());
        BleRig.idle(2000);
        assertEquals(activity.getString(R.string.measure_timeout), BleRig.lastTip());
        BleRig.clickLastTip(R.id.tv_i_know);
        assertEquals(203, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelSendsTheCancelCommandAndCloses() throws Exception {
        Measure3Activity activity = start(false, false);
        BleRig.idle(2000);
        activity.findViewById(R.id.iv_cancel).performClick();
        BleRig.clickLastTip(R.id.tv_right);
        BleRig.idle(100);
        // After the cancel is confirmed with tv_right, byte 8 of the last frame sent has to be 3.
        assertEquals(3, device.commands.get(device.commands.size() - 1)[8]);
        assertTrue(activity.isFinishing());
        // Another 20 s pass with no command counted under 4, so a cancelled measurement never asks
        // for a result.
        BleRig.idle(20000);
        assertEquals(0, device.count(4));
    }
}
