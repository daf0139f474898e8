/*
 * Builds the parameters for a pulse analysis request from caller-supplied session, hand, app and
 * system values plus device details read from the USBDataTemp singleton at call time. That
 * singleton must already hold the current measure_id and device versions before getParams is
 * called. Time zone and local time come from QTimeUtil, score starts at 0 and channel_id is fixed
 * at 1.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.pulse.util.QTimeUtil;

/**
 * 脉象分析参数
 */


public class PulseParamTen {

    /**
     * Copied straight from the caller's session argument; no default is applied.
     */
    public String session;
    public String measure_id;
    public int hand;
    public String app_name, system_name, consumer, provider, system_version;
    public String firmware_version;
    public String hardware_version; // 硬件版本
    public String device_model; // 设备型号
    public String alg_version;  // 脉象算法版本
    public String timezone, time;

    public String data_url; //上传的脉图原始数据

    public int upDownFlag;
    public String sortFlag;

    public float score; // 脉象分数

    /**
     * Copied as an int from USBDataTemp, unlike the string version fields above.
     */
    public int device_version;  // 设备版本
    public int channel_id;      // 分析通道id

    /**
     * Six values are read from USBDataTemp here, so a later change to that singleton does not
     * alter an object already built. Calling it before the singleton is populated yields whatever
     * it holds at that moment.
     */
    public static PulseParamTen getParams(final String session, final int hand,
                                          final String app_name, final String system_name, final String system_version,
                                          final String consumer, final String provider,
                                          String data_url, int upDownFlag,
                                          String sortFlag) {
        PulseParamTen pulseParam = new PulseParamTen();
        pulseParam.session = session;
        pulseParam.measure_id = USBDataTemp.getInstance().measure_id;
        pulseParam.hand = hand;
        pulseParam.app_name = app_name;
        pulseParam.system_name = system_name;
        pulseParam.system_version = system_version;
        pulseParam.device_version = USBDataTemp.getInstance().device_version; //int 类型
        pulseParam.device_model = USBDataTemp.getInstance().device_model;
        pulseParam.firmware_version = USBDataTemp.getInstance().firmware_version;
        pulseParam.hardware_version = USBDataTemp.getInstance().hardware_version;
        pulseParam.alg_version = USBDataTemp.getInstance().alg_version;
        // Fixed at 1, whereas PulseParam.getParams uses 0.
        pulseParam.channel_id = 1;
        pulseParam.timezone = QTimeUtil.getTimeZone();
        pulseParam.time = QTimeUtil.toDatetimeStr();
        pulseParam.consumer = consumer;
        pulseParam.provider = provider;
        pulseParam.data_url = data_url;
        pulseParam.upDownFlag = upDownFlag;
        pulseParam.sortFlag = sortFlag;
        // Always 0 from this factory; any real score must be assigned afterwards.
        pulseParam.score = 0;
        return pulseParam;
    }

    /**
     * Prints every field except upDownFlag and sortFlag.
     */
    @Override
    public String toString() {
        return "PulseParamTen{" +
                "session='" + session + '\'' +
                ", device_model='" + device_model + '\'' +
                ", hand=" + hand +
                ", alg_version='" + alg_version + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                ", app_name='" + app_name + '\'' +
                ", measure_id='" + measure_id + '\'' +
                ", system_name='" + system_name + '\'' +
                ", consumer='" + consumer + '\'' +
                ", provider='" + provider + '\'' +
                ", system_version='" + system_version + '\'' +
                ", timezone='" + timezone + '\'' +
                ", time='" + time + '\'' +
                ", data_url='" + data_url + '\'' +
                ", score=" + score +
                ", device_version=" + device_version +
                ", channel_id=" + channel_id +
                '}';
    }
}
