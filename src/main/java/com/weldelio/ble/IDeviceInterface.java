package com.weldelio.ble;

public interface IDeviceInterface {
    //status: 设备状态, battery: 电量
    void onStatus(int status, int battery);

    //硬件版本, 固件版本, 数据版本, 渠道号
    void onVersion(int yjversion, int gjversion, int sjversion, int channel);

    //30/20/10
    void onLowPowerNotify(int power);

    void onInitSensorFailed();
}
