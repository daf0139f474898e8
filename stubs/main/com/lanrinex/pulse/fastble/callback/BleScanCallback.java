// Stand-in for the fastble BLE library (not served): only the members this app calls.
package com.lanrinex.pulse.fastble.callback;

import com.lanrinex.pulse.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    //每个扫描结果, 未经名称规则过滤
    public void onLeScan(BleDevice bleDevice) {
    }

    //符合扫描规则的新设备
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
