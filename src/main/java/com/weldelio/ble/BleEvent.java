/*
 * Holds one int BLE event code, given to the constructor.
 */
package com.weldelio.ble;

public class BleEvent {
    //1-断开连接 2-设备故障
    public int type;

    public BleEvent(int type) {
        this.type = type;
    }
}
