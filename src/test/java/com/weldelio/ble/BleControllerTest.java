/*
 * Checks how BleController parses frames and what it reports, against a BleRig device. One
 * Recorder is set as both the device listener and the measure listener, so every callback lands in
 * one ordered events list. The tests push raw bytes through notifyRaw (split, glued and damaged
 * frames) and check the status, result request, low-battery and sensor-fault reports.
 */
package com.weldelio.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    private BlePulseDevice device;
    private List<String> events;

    @Before
    public void setUp() {
        device = BleRig.device(6001);
        BleRig.Recorder recorder = BleRig.connect(device);
        BleController.getInstance().setIMeasureListener(recorder);
        events = recorder.events;
    }

    /**
     * Builds a status frame whose payload is the status code followed by the battery.
     */
    private static byte[] status(int status, int battery) {
        return BlePulseDevice.frame(1, 1, new byte[]{(byte) status, (byte) battery});
    }

    /**
     * Idles 100 ms, keeps the events that start with kind, and strips the kind and its space, so
     * "battery 77" becomes "77".
     */
    private List<String> only(String kind) {
        BleRig.idle(100);
        return events.stream().filter(e -> e.startsWith(kind)).map(e -> e.substring(kind.length() + 1)).collect(Collectors.toList());
    }

    @Test
    public void splitGluedAndDamagedFramesAreParsedOnceEach() {
        // With chunk set to 5, the setBattery frame still has to give exactly one 77.
        device.chunk = 5;
        device.setBattery(77);
        assertEquals(Arrays.asList("77"), only("battery"));

        device.notifyRaw(BleDataUtil.MergerArray(status(1, 76), status(1, 75)));
        byte[] two = BleDataUtil.MergerArray(status(1, 74), status(1, 73));
        // The glued pair is 24 bytes, two 12-byte frames, and is cut at byte 15, inside the second
        // frame. Both frames have to come out of the two notifications.
        device.notifyRaw(Arrays.copyOf(two, 15));
        device.notifyRaw(Arrays.copyOfRange(two, 15, two.length));
        byte[] damaged = status(1, 60);
        // Flipping a bit in the last byte breaks the check, so the 60 frame is dropped both alone
        // and when glued behind the 71 frame. The 71 frame still parses.
        damaged[damaged.length - 1] ^= 1;
        device.notifyRaw(damaged);
        device.notifyRaw(status(1, 72));
        device.notifyRaw(BleDataUtil.MergerArray(status(1, 71), damaged));
        device.notifyRaw(status(1, 70));
        assertEquals(Arrays.asList("77", "76", "75", "74", "73", "72", "71", "70"), only("battery"));
    }

    @Test
    public void repeatedStatus5AsksForTheResultOnce() {
        BleController.getInstance().setMeasureId(42);
        device.notifyRaw(status(5, 80));
        device.notifyRaw(status(5, 80));
        BleRig.idle(500);
        // Two status-5 reports in a row must lead to only one command counted under 4.
        assertEquals(1, device.count(4));
        // no measurement ran, so the device reports {"success":false}
        assertEquals(Arrays.asList("battery 80", "battery 80", "failed"), events);
    }

    @Test
    public void lowBatteryNotifiesOncePerBandAfterTheVersion() {
        device.setBattery(25);
        // Before getVersion, even 25 gives no low-power report.
        assertEquals(Arrays.asList(), only("low"));
        BleController.getInstance().getVersion();
        // Trace through the values. 25 reports band 30 and the second 25 repeats it. 15 reports
        // 20. 25 afterwards is a higher band, so nothing. 5 reports 10 and 9 repeats it. 40 is not
        // low, and the 25 after it reports 30 again.
        for (int b : new int[]{25, 25, 15, 25, 5, 9, 40, 25}) {
            device.setBattery(b);
            BleRig.idle(100);
        }
        assertEquals(Arrays.asList("30", "20", "10", "30"), only("low"));
    }

    @Test
    public void sensorFaultRecyclesAndDropsTheLink() {
        BleController.getInstance().getVersion();
        BleRig.idle(100);
        device.sensorFault();
        BleRig.idle(100);
        // The fault comes after the version and the first status. Afterwards the device is
        // dropped, the version goes to 0, the type to -1, and the link is marked down.
        assertEquals(Arrays.asList("version 6001", "battery 80", "fault"), events);
        assertFalse(BleController.getInstance().isHasDevice());
        assertEquals(0, BleController.getInstance().getYjversion());
        assertEquals(-1, BleController.getInstance().getConnectedDeviceType());
        assertFalse(BleController.getInstance().isConnected());
    }
}
