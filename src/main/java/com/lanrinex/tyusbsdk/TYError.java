package com.lanrinex.tyusbsdk;

// 设备连接失败原因
public enum TYError {
    NONE_USB_DEVICES,          // 没有找到太一脉设备
    USB_AUTH_REJECTED,         // 用户拒绝了USB权限
    DEVICE_ALREADY_CONNECTED,  // 设备已连接
    DEVICE_CONNECT_FAILED      // 打开或连接设备失败
}
