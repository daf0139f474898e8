// Stand-in for the fastble BLE library (not served): a small BLE layer over android.bluetooth with
// only the members this app calls. Callbacks run on the main thread; writes go out one GATT
// operation at a time in 20-byte packets.
package com.lanrinex.pulse.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.lanrinex.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.pulse.fastble.callback.BleNotifyCallback;
import com.lanrinex.pulse.fastble.callback.BleScanCallback;
import com.lanrinex.pulse.fastble.callback.BleWriteCallback;
import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.pulse.fastble.exception.BleException;
import com.lanrinex.pulse.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleManager {
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private int mReConnectCount;
    private long mReConnectPeriod;

    private ScanCallback mScanCallback;
    private BleScanCallback mBleScanCallback;
    private List<BleDevice> mScanned;
    // connected GATTs by mac; a mac in mActiveDisconnects was dropped by disconnect()
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    private final Set<String> mActiveDisconnects = new HashSet<>();
    // notify callbacks by mac + characteristic uuid
    private final Map<String, BleNotifyCallback> mNotifyCallbacks = new HashMap<>();
    private final LinkedList<Packet> mWrites = new LinkedList<>();

    private static class Packet {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        byte[] data;
        int current, total;
        BleWriteCallback callback;
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        mContext = app;
        mAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    //日志未实现
    public BleManager enableLog(boolean enable) {
        return this;
    }

    //连接建立前失败时重试 count 次, 间隔 period 毫秒
    public BleManager setReConnectCount(int count, long period) {
        mReConnectCount = count;
        mReConnectPeriod = period;
        return this;
    }

    //操作超时未实现
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public boolean isBlueEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        final List<BleDevice> scanned = new ArrayList<>();
        final Set<String> macs = new HashSet<>();
        mScanned = scanned;
        mBleScanCallback = callback;
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice());
                callback.onLeScan(device);
                if (mScanRule.matchesName(device.getName()) && macs.add(device.getMac())) {
                    scanned.add(device);
                    callback.onScanning(device);
                }
            }
        };
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : mScanRule.getServiceUuids()) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        // Always reports a started scan and never checks that Bluetooth is on; fastble reports
        // false when Bluetooth is off or the scan fails to start.
        callback.onScanStarted(true);
        mAdapter.getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
        if (mScanRule.getScanTimeOut() > 0) {
            mHandler.postDelayed(mScanTimeout, mScanRule.getScanTimeOut());
        }
    }

    public void cancelScan() {
        if (mScanCallback == null) {
            return;
        }
        mHandler.removeCallbacks(mScanTimeout);
        mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        mScanCallback = null;
        mBleScanCallback.onScanFinished(mScanned);
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        connect(bleDevice, callback, mReConnectCount);
    }

    private void connect(final BleDevice bleDevice, final BleGattCallback callback, final int retries) {
        final String mac = bleDevice.getMac();
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!gatt.discoverServices()) {
                                gatt.disconnect();
                            }
                        }
                    });
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGatts.get(mac) == gatt) {
                                mGatts.remove(mac);
                                mWrites.clear();
                                callback.onDisConnected(mActiveDisconnects.remove(mac), bleDevice, gatt, status);
                            } else if (retries > 0) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect(bleDevice, callback, retries - 1);
                                    }
                                }, mReConnectPeriod);
                            } else {
                                callback.onConnectFail(bleDevice, new BleException("连接失败, status " + status));
                            }
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            gatt.disconnect();
                            return;
                        }
                        mGatts.put(mac, gatt);
                        callback.onConnectSuccess(bleDevice, gatt, status);
                    }
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
                final BleNotifyCallback notifyCallback = mNotifyCallbacks.get(mac + descriptor.getCharacteristic().getUuid());
                if (notifyCallback == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            notifyCallback.onNotifySuccess();
                        } else {
                            notifyCallback.onNotifyFailure(new BleException("notify 描述符写入失败, status " + status));
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Packet p = mWrites.poll();
                        if (p == null) {
                            return;
                        }
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            p.callback.onWriteSuccess(p.current, p.total, p.data);
                        } else {
                            p.callback.onWriteFailure(new BleException("写入失败, status " + status));
                        }
                        writeNext();
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                final BleNotifyCallback notifyCallback = mNotifyCallbacks.get(mac + characteristic.getUuid());
                final byte[] data = value.clone();
                if (notifyCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback.onCharacteristicChanged(data);
                        }
                    });
                }
            }

            //Android 13 以下
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
            }
        };
        BluetoothDevice device = bleDevice.getDevice();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            device.connectGatt(mContext, false, gattCallback);
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && mGatts.containsKey(bleDevice.getMac());
    }

    public void disconnect(BleDevice bleDevice) {
        BluetoothGatt gatt = bleDevice == null ? null : mGatts.get(bleDevice.getMac());
        if (gatt == null) {
            return;
        }
        mActiveDisconnects.add(bleDevice.getMac());
        gatt.disconnect();
    }

    private BluetoothGattCharacteristic characteristic(BleDevice bleDevice, String serviceUuid, String uuid) {
        BluetoothGatt gatt = bleDevice == null ? null : mGatts.get(bleDevice.getMac());
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    //打开通知: 本地使能并写 CCC 描述符, 写成功后回调 onNotifySuccess
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        BluetoothGattCharacteristic ch = characteristic(bleDevice, serviceUuid, notifyUuid);
        BluetoothGattDescriptor ccc = ch == null ? null : ch.getDescriptor(CCC_UUID);
        BluetoothGatt gatt = ccc == null ? null : mGatts.get(bleDevice.getMac());
        if (gatt == null || !gatt.setCharacteristicNotification(ch, true)) {
            callback.onNotifyFailure(new BleException("notify 特征不可用: " + notifyUuid));
            return;
        }
        mNotifyCallbacks.put(bleDevice.getMac() + ch.getUuid(), callback);
        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(ccc)) {
            callback.onNotifyFailure(new BleException("notify 描述符写入失败"));
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        BluetoothGattCharacteristic ch = characteristic(bleDevice, serviceUuid, writeUuid);
        if (ch == null || data == null || data.length == 0) {
            callback.onWriteFailure(new BleException("write 特征不可用或数据为空"));
            return;
        }
        boolean idle = mWrites.isEmpty();
        int total = (data.length + 19) / 20;
        for (int i = 0; i < total; i++) {
            Packet p = new Packet();
            p.gatt = mGatts.get(bleDevice.getMac());
            p.characteristic = ch;
            p.data = Arrays.copyOfRange(data, i * 20, Math.min(data.length, i * 20 + 20));
            p.current = i + 1;
            p.total = total;
            p.callback = callback;
            mWrites.add(p);
        }
        if (idle) {
            writeNext();
        }
    }

    private void writeNext() {
        Packet p = mWrites.peek();
        if (p == null) {
            return;
        }
        p.characteristic.setValue(p.data);
        if (!p.gatt.writeCharacteristic(p.characteristic)) {
            mWrites.poll();
            p.callback.onWriteFailure(new BleException("写入失败"));
            writeNext();
        }
    }
}
