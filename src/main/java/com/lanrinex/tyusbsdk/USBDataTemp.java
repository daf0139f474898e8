/*
 * Holds one process-wide instance, created eagerly, whose public fields carry the current device
 * and measurement details; clear resets every field to null or 0. HttpUtil reads measure_id from
 * it.
 */
package com.lanrinex.tyusbsdk;

// 当前USB设备与本次测量的临时数据
public class USBDataTemp {
    private static final USBDataTemp instance = new USBDataTemp();

    public String measure_id;
    public String device_model;
    public String hardware_version;
    public String firmware_version;
    public String alg_version;
    public int device_version;

    public static USBDataTemp getInstance() {
        return instance;
    }

    public void clear() {
        measure_id = null;
        device_model = null;
        hardware_version = null;
        firmware_version = null;
        alg_version = null;
        device_version = 0;
    }
}
