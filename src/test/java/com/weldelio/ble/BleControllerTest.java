package com.weldelio.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrinex.pulse.fastble.BleManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;
import com.weldelio.bean.SanBuJiuHou;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    private BlePulseDevice device;
    private final List<Integer> battery = new ArrayList<>(), lowPower = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        device = BleRig.device(6001);
        BleRig.connect(device);
        BleController c = BleController.getInstance();
        c.setIBLEInterface(new IDeviceInterface() {
            @Override
            public void onStatus(int status, int b) {
                battery.add(b);
            }

            @Override
            public void onVersion(int yjversion, int gjversion, int sjversion, int channel) {
                events.add("version " + yjversion);
            }

            @Override
            public void onLowPowerNotify(int power) {
                lowPower.add(power);
            }

            @Override
            public void onInitSensorFailed() {
                events.add("fault");
            }
        });
        c.setIMeasureListener(new IMeasureListener() {
            public void onStartMeasure() {
            }

            public void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart) {
            }

            public void onProgress(int progress) {
            }

            public void onCancelMeasure() {
            }

            public void onPulseResult(Pulsebean p, PulseFigure f, ArrayList<SanBuJiuHou> s, PulseCharacter ch, TotalPulse t) {
                events.add("result");
            }

            public void onMeasureFailed(Pulsebean pulsebean) {
                events.add("failed");
            }

            public void onTimeOut() {
            }
        });
    }

    private static byte[] status(int status, int battery) {
        return BlePulseDevice.frame(1, 1, new byte[]{(byte) status, (byte) battery});
    }

    @Test
    public void splitGluedAndDamagedFramesAreParsedOnceEach() {
        device.chunk = 5;
        device.setBattery(77);
        BleRig.idle(100);
        assertEquals(Arrays.asList(77), battery);

        device.notifyRaw(BleDataUtil.MergerArray(status(1, 76), status(1, 75)));
        byte[] two = BleDataUtil.MergerArray(status(1, 74), status(1, 73));
        device.notifyRaw(Arrays.copyOf(two, 15));
        device.notifyRaw(Arrays.copyOfRange(two, 15, two.length));
        BleRig.idle(100);
        assertEquals(Arrays.asList(77, 76, 75, 74, 73), battery);

        byte[] damaged = status(1, 60);
        damaged[damaged.length - 1] ^= 1;
        device.notifyRaw(damaged);
        device.notifyRaw(status(1, 72));
        device.notifyRaw(BleDataUtil.MergerArray(status(1, 71), damaged));
        device.notifyRaw(status(1, 70));
        BleRig.idle(100);
        assertEquals(Arrays.asList(77, 76, 75, 74, 73, 72, 71, 70), battery);
    }

    @Test
    public void repeatedStatus5AsksForTheResultOnce() {
        BleController.getInstance().setMeasureId(42);
        device.notifyRaw(status(5, 80));
        device.notifyRaw(status(5, 80));
        BleRig.idle(500);
        assertEquals(1, device.count(4));
        // no measurement ran, so the device reports {"success":false}
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void lowBatteryNotifiesOncePerBandAfterTheVersion() {
        device.setBattery(25);
        BleRig.idle(100);
        assertTrue(lowPower.isEmpty());
        BleController.getInstance().getVersion();
        BleRig.idle(100);
        assertEquals(Arrays.asList("version 6001"), events);
        for (int b : new int[]{25, 25, 15, 25, 5, 9, 40, 25}) {
            device.setBattery(b);
            BleRig.idle(100);
        }
        assertEquals(Arrays.asList(30, 20, 10, 30), lowPower);
    }

    @Test
    public void sensorFaultRecyclesAndDropsTheLink() {
        BleController.getInstance().getVersion();
        BleRig.idle(100);
        device.sensorFault();
        BleRig.idle(100);
        assertEquals(Arrays.asList("version 6001", "fault"), events);
        assertFalse(BleController.getInstance().isHasDevice());
        assertEquals(0, BleController.getInstance().getYjversion());
        assertEquals(-1, BleController.getInstance().getConnectedDeviceType());
        assertFalse(BleController.getInstance().isConnected());
    }
}
