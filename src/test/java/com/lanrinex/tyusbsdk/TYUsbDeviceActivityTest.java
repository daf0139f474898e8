package com.lanrinex.tyusbsdk;

import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.COMPLETE_INFLATE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.END_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.FINISH_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.START_MEASURE;
import static com.lanrinex.tyusbsdk.RealTimeMeasureStatus.WAITING_INFLATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TYUsbDeviceActivityTest {

    public static class DropActivity extends TYUsbDeviceActivity {
        final List<RealTimeMeasureStatus> statuses = new ArrayList<>();
        int otherRows;
        boolean finished;

        @Override
        protected View initContentView() {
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
        DropActivity activity = Robolectric.buildActivity(DropActivity.class).setup().get();
        UsbRig.run(100);
        activity.connectDefaultTYDevice(null);
        UsbRig.run(300);

        activity.startMeasure(HandType.LEFT_HAND, MeasureType.DROP_TYPE);
        UsbRig.run(10000);
        assertEquals(Arrays.asList(WAITING_INFLATE, COMPLETE_INFLATE, START_MEASURE), activity.statuses);
        assertTrue(fake.commands.contains("START"));
        assertTrue(activity.otherRows > 0);

        UsbRig.run(110000);
        assertEquals(Arrays.asList(WAITING_INFLATE, COMPLETE_INFLATE, START_MEASURE, FINISH_MEASURE, END_MEASURE),
                activity.statuses);
        assertTrue(activity.finished);
        assertEquals("CANCEL", fake.commands.get(fake.commands.size() - 1));
    }

    @Test
    public void dropTransitionsHoldAtTheirThresholds() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        DropActivity activity = Robolectric.buildActivity(DropActivity.class).setup().get();
        UsbRig.run(100);
        activity.startMeasure(HandType.LEFT_HAND, MeasureType.DROP_TYPE);
        UsbRig.run(600);
        Handler service = ReflectionHelpers.getField(fake.service, "handler");

        rows(service, 25, 25000);
        assertEquals(Collections.singletonList(WAITING_INFLATE), activity.statuses);
        rows(service, 1, 25001);
        assertEquals(COMPLETE_INFLATE, last(activity));
        rows(service, 25, 24000);
        rows(service, 1, 24201);
        assertEquals(COMPLETE_INFLATE, last(activity));
        rows(service, 1, 24200);
        assertEquals(START_MEASURE, last(activity));
        rows(service, 1, 100);
        assertEquals(START_MEASURE, last(activity));

        UsbRig.run(103000);
        rows(service, 1, 4000);
        assertEquals(FINISH_MEASURE, last(activity));
        rows(service, 1, 3999);
        assertEquals(END_MEASURE, last(activity));
        assertFalse(activity.finished);
        UsbRig.run(2100);
        assertTrue(activity.finished);
    }

    private static void rows(Handler service, int count, int cuff) {
        for (int i = 0; i < count; i++) {
            List<String> row = new ArrayList<>(Collections.nCopies(98, "0"));
            row.add(String.valueOf(cuff));
            service.obtainMessage(6, row).sendToTarget();
        }
        UsbRig.run(0);
    }

    private static RealTimeMeasureStatus last(DropActivity activity) {
        return activity.statuses.get(activity.statuses.size() - 1);
    }
}
