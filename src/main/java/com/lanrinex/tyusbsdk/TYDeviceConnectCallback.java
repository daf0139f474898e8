package com.lanrinex.tyusbsdk;

//设备连接状态回调
public interface TYDeviceConnectCallback {
    //设备连接成功
    void deviceConnectedSuccessCallback(String serialNumber);

    //设备连接失败或者断连
    void deviceConnectedFailureCallback(TYError error);
}
