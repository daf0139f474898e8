package com.weldelio.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.lanrinex.pulse.fastble.BleManager;
import com.lanrinex.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.pulse.fastble.exception.BleException;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// Fresh singletons, Bluetooth on and a stand-in device per test; connects BleController as MeasureMainActivity does.
public class BleRig {

    public static BlePulseDevice device(int hardware) {
        ReflectionHelpers.setStaticField(BleController.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppManager.getAppManager().finishAllActivity();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return new BlePulseDevice("00:11:22:33:44:55", "TY-PULSE-1", hardware);
    }

    public static void connect(BlePulseDevice device) {
        BleController.getInstance().init(RuntimeEnvironment.getApplication());
        BleManager.getInstance().connect(new BleDevice(device.device), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }

            @Override
            public void onConnectSuccess(BleDevice d, BluetoothGatt gatt, int status) {
                BleController.getInstance().setBleDevice(d);
                BleController.getInstance().setConnected(true);
            }

            @Override
            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt gatt, int status) {
                BleController.getInstance().setConnected(false);
            }
        });
        idle(500);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
