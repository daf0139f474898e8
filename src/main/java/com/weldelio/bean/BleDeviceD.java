/*
 * Pairs a scanned BLE device with whether its list row is selected.
 */
package com.weldelio.bean;

import com.lanrinex.pulse.fastble.data.BleDevice;

//设备列表项
public class BleDeviceD {
    public BleDevice mDevice;
    public boolean selected;
}
