/*
 * Covers the two-hand screen: after the intro tip it connects to the fake device and reads its
 * versions, then launches a step measurement for each hand and shows each result as a badge. The
 * left hand runs a real step measurement whose charts and CSV file are checked, and its result is
 * handed back by hand. The right hand's failure is simulated with RESULT_MEASURE_FAIL. The back
 * button drops the service connection. A second test covers the skip-or-retry prompt when no
 * device is present.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanrinex.tyusbsdk.FakeTyUsbDevice;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.UsbRig;
import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureHandsActivityUsbTest {

    @Test
    public void connectsAndMeasuresBothHands() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        fake.attach(true);
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class).setup().get();
        UsbRig.run(100);
        UsbRig.clickInDialog(R.id.tv_i_know);
        UsbRig.run(1000);
        // These values come from the fake device's answers to the version queries sent once the
        // tip was closed.
        assertEquals("5", USBDataTemp.getInstance().hardware_version);
        assertEquals("12", USBDataTemp.getInstance().firmware_version);
        assertEquals("3", USBDataTemp.getInstance().alg_version);
        assertTrue(fake.commands.contains("STATUS?"));

        // left hand: a measure id, then the real 102 s measurement on the device
        hands.findViewById(R.id.tv_left).performClick();
        Intent left = startedForResult(hands);
        assertEquals(MeasureStepFlowActivity.class.getName(), left.getComponent().getClassName());
        assertEquals(0, left.getIntExtra("hand", -1));
        // The step screen receives the same measure id that USBDataTemp holds, so the CSV and
        // upload belong to that measurement.
        assertEquals(USBDataTemp.getInstance().measure_id, left.getStringExtra("measureId"));
        ActivityController<MeasureStepFlowActivity> flow = Robolectric.buildActivity(MeasureStepFlowActivity.class, left).setup();
        UsbRig.run(103000);
        CombinedChart chart = flow.get().findViewById(R.id.chart1);
        assertTrue(chart.getData().getLineData().getEntryCount() > 0);
        assertTrue(chart.getData().getBubbleData().getEntryCount() > 0);
        // The left-hand CSV is found by its name suffix in the output directory on external
        // storage.
        File[] csv = new File(Environment.getExternalStorageDirectory(), "acmepulse").listFiles((d, n) -> n.endsWith("_TY-P5-0001_L.csv"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // Over 900 rows and at least 99 comma-separated columns in the first row show the full run
        // was written, not a partial one.
        assertTrue(lines.size() > 900);
        assertTrue(lines.get(0).split(",").length >= 99);
        UsbRig.until(() -> flow.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flow.get()).getResultCode());
        // Robolectric does not pass a child's result to its launcher, so the OK result is fed into
        // the hands screen directly.
        shadowOf(hands).receiveResult(left, Activity.RESULT_OK, null);
        assertBadge(hands.findViewById(R.id.tv_type_left), R.string.measure_succeed_tip, R.drawable.bg_green_border_3dp);

        // right hand fails
        hands.findViewById(R.id.tv_right).performClick();
        Intent right = startedForResult(hands);
        assertEquals(1, right.getIntExtra("hand", -1));
        shadowOf(hands).receiveResult(right, MeasureHandsActivity.RESULT_MEASURE_FAIL, null);
        assertBadge(hands.findViewById(R.id.tv_type_right), R.string.measure_failed_tip, R.drawable.bg_red_border_3dp);

        hands.findViewById(R.id.ll_back).performClick();
        // The back button closes the USB connection: the service's private connection field is
        // read by reflection and must be null.
        assertNull(ReflectionHelpers.getField(fake.service, "connection"));
        assertTrue(hands.isFinishing());
    }

    private static Intent startedForResult(MeasureHandsActivity hands) {
        // The launch follows asynchronous work after the click, so the helper polls with peek,
        // then takes the intent with get, which consumes it.
        UsbRig.until(() -> shadowOf(hands).peekNextStartedActivityForResult() != null);
        return shadowOf(hands).getNextStartedActivityForResult().intent;
    }

    /**
     * Checks the badge by its localized text and by the resource id its background drawable was
     * created from.
     */
    private static void assertBadge(TextView badge, int text, int background) {
        assertEquals(badge.getContext().getString(text), badge.getText().toString());
        assertEquals(background, shadowOf(badge.getBackground()).getCreatedFromResId());
    }

    @Test
    public void failedConnectOffersSkipOrRetry() throws Exception {
        FakeTyUsbDevice fake = UsbRig.start();
        Robolectric.buildActivity(MeasureHandsActivity.class).setup();
        UsbRig.run(100);
        UsbRig.clickInDialog(R.id.tv_i_know);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // With no device attached, closing the intro tip leads straight to this prompt.
        assertEquals("无法连接脉诊设备。是否跳过脉诊？", tip.getText().toString());

        fake.attach(true);
        // tv_right retries; the device is attached just before it, so the retry connects and
        // queries versions.
        UsbRig.clickInDialog(R.id.tv_right);
        UsbRig.run(1000);
        assertNotNull(ReflectionHelpers.getField(fake.service, "connection"));
        assertTrue(fake.commands.contains("VER?"));
    }
}
