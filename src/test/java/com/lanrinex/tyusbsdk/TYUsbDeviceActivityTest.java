/*
 * Drives a drop-type measurement through TYUsbDeviceActivity against FakeTyUsbDevice on a
 * simulated main-looper clock, with a subclass recording status changes, rows reported outside a
 * measuring status and the finish call. The run ends on its own once the device's cuff data
 * allows, and the last command sent must be CANCEL. A second run is then cancelled mid-measurement
 * and restarted, and a third is cancelled while still inflating, after which no more rows may be
 * counted.
 */
package com.lanrinex.tyusbsdk;

import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.COMPLETE_INFLATE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.END_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.FINISH_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.START_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.WAITING_INFLATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TYUsbDeviceActivityTest {

    /**
     * Overrides the hooks the base activity calls so the test can read them; static so Robolectric
     * can build it without an enclosing test instance.
     */
    public static class DropActivity extends TYUsbDeviceActivity {
        final List<RealTimeMeasureStatus> statuses = new ArrayList<>();
        int otherRows;
        boolean finished;

        @Override
        protected View initContentView() {
            // A bare layout is enough here, since only the callbacks are checked.
            return new FrameLayout(this);
        }

        @Override
        protected void onMeasureStatusChanged(RealTimeMeasureStatus status) {
            statuses.add(status);
        }

        @Override
        protected void onMeasureInOtherStatus(String[] maiData) {
            otherRows++;
        }

        @Override
        protected void onMeasureFinished() {
            finished = true;
        }
    }

    @Test
    public void dropMeasurementFollowsTheDeviceCuffPressure() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        fake.attach(true);
        // The device is attached before the activity is built, so it is already present when the
        // screen starts.
        DropActivity activity = Robolectric.buildActivity(DropActivity.class).setup().get();
        // Lets start-up work queued on the main looper run before connecting.
        UsbRig.run(100);
        activity.connectDefaultTYDevice(null);
        UsbRig.run(300);

        activity.startMeasure(HandType.LEFT_HAND, MeasureType.DROP_TYPE);
        // Ten simulated seconds are enough to pass inflation and reach START_MEASURE.
        UsbRig.run(10000);
        assertEquals(Arrays.asList(WAITING_INFLATE, COMPLETE_INFLATE, START_MEASURE), activity.statuses);
        assertTrue(fake.commands.contains("START"));
        // Rows that arrive outside a measuring status go to onMeasureInOtherStatus, so a positive
        // count shows the reader was running.
        assertTrue(activity.otherRows > 0);

        // A further 110 seconds with no cancel from the test; the activity must finish and end the
        // measurement itself and send CANCEL as its last command.
        UsbRig.run(110000);
        assertEquals(Arrays.asList(WAITING_INFLATE, COMPLETE_INFLATE, START_MEASURE, FINISH_MEASURE, END_MEASURE),
                activity.statuses);
        assertTrue(activity.finished);
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));

        activity.startMeasure(HandType.LEFT_HAND, MeasureType.DROP_TYPE); // a second measurement
        UsbRig.run(10000);
        // The status list keeps the first run's five entries, so the second run's three sit at
        // indexes 5 to 7.
        assertEquals(Arrays.asList(WAITING_INFLATE, COMPLETE_INFLATE, START_MEASURE), activity.statuses.subList(5, 8));
        // Cancel during the measurement, then start again at once to reach the
        // cancel-while-waiting case.
        activity.sendCancelMeasureCommand();
        activity.startMeasure(HandType.LEFT_HAND, MeasureType.DROP_TYPE);
        UsbRig.run(1000);
        activity.sendCancelMeasureCommand(); // still waiting for the cuff, so no timer yet
        // Snapshot taken after the cancel, so any later growth would come from a check that kept
        // running.
        int rows = activity.otherRows;
        UsbRig.run(1000);
        assertEquals(rows, activity.otherRows); // the periodic check stopped too
    }
}
