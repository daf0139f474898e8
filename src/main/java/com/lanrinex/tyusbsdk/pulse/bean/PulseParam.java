/*
 * Gathers one pulse measurement into a flat object of public fields. The static factory copies the
 * caller's identity and device values, turns the three version numbers into strings, and pulls
 * readings from four result objects. Per-position values for cun, guan and chi come from indices
 * 0, 1 and 2 of pulseFigure.cgcs and from same-named fields of pulseCharacter. The ten Object
 * arrays come from one totalPulse.toServerData() call. Each call also reads the clock and default
 * locale to stamp a time zone and local time, and toString prints most fields for logging.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 脉象参数
 */

public class PulseParam {
    /**
     * Starts empty and getParams never assigns it, so it stays "" unless a caller sets it
     * afterwards.
     */
    public String access_session = "";
    public String measure_id, appId, uid, system_name, system_version,
            device_model, consumer, provider;
    public String firmware_version, hardware_version, alg_version;
    public int hand;
    /**
     * Defaults to "20"; getParams leaves it unchanged, so every factory-built object carries this
     * value.
     */
    public String app_name = "20";
    public int heart_rate;
    /**
     * Each group of four is filled from one pulseFigure.cgcs entry: index 0 for cun, 1 for guan, 2
     * for chi; shu_chi comes only from entry 0's shu.
     */
    public float cun_xian_ruan, cun_hua_xi, cun_fu_chen, cun_kong_shi,
            guan_xian_ruan, guan_hua_xi, guan_fu_chen, guan_kong_shi,
            chi_xian_ruan, chi_hua_xi, chi_fu_chen, chi_kong_shi,
            shu_chi;
    /**
     * Stored after dividing the pulseCharacter value by 100f, e.g. a width of 250 becomes 2.5; the
     * int fields below are copied without scaling.
     */
    public float cun_amp_max, guan_amp_max, chi_amp_max,
            cun_width, guan_width, chi_width;
    public int cun_emerge_force, guan_emerge_force, chi_emerge_force,
            cun_a_w_ratio, guan_a_w_ratio, chi_a_w_ratio,
            cun_vital_pres, guan_vital_pres, chi_vital_pres;

    public int cun_solid, guan_solid, chi_solid;

    public String cun_desc, guan_desc, chi_desc, shuchi_desc;

    /**
     * Hold references to the arrays of the PulseToServer built in getParams; toString prints each
     * one with Arrays.toString, which gives "null" for a null array.
     */
    public Object[] shu, chi, hua, xi, xian, ruan, fu, chen, shi, kong;

    public float score;
    /**
     * Defaults to 1, and getParams assigns 1 again, so factory-built objects always carry 1.
     */
    public int cal_qiblood = 1;
    public int channel_id;

    public String timezone, time;

    /**
     * getParams never touches these two, so they keep 0 and "F"; toString does not print them
     * either.
     */
    public int upDownFlag = 0;
    public String sortFlag = "F";

    public String heatmap_data_raw_url; // 脉图原始数据

    /**
     * pulsebean (including its desc), pulseFigure, pulseCharacter and totalPulse are all
     * dereferenced without checks, so each must be non-null. access_session, app_name, upDownFlag
     * and sortFlag keep their field defaults.
     */
    public static PulseParam getParams(String appId, String uid, String system_name,
                                       String system_version, String device_model,
                                       String consumer, String provider,
                                       Pulsebean pulsebean, PulseFigure pulseFigure,
                                       PulseCharacter pulseCharacter, TotalPulse totalPulse,
                                       String heatmap_data_raw_url, String measure_id, int firmware_version,
                                       int hardware_version, int algorithm_version, int hand) {

        PulseParam pulseParam = new PulseParam();
        pulseParam.measure_id = measure_id;
        pulseParam.appId = appId;
        pulseParam.uid = uid;
        pulseParam.system_name = system_name;
        pulseParam.system_version = system_version;
        pulseParam.device_model = device_model;

        // The versions arrive as int and are stored as decimal text, e.g. 3 becomes "3".
        pulseParam.firmware_version = String.valueOf(firmware_version);
        pulseParam.hardware_version = String.valueOf(hardware_version);
        pulseParam.alg_version = String.valueOf(algorithm_version);
        // Fixed at 0 here, whereas PulseParamTen.getParams uses 1.
        pulseParam.channel_id = 0;

        pulseParam.consumer = consumer;
        pulseParam.provider = provider;

        pulseParam.hand = hand;

        pulseParam.heart_rate = pulsebean.heart_rate;

        // toServerData is called once and its ten arrays are assigned by reference, so these
        // fields and pulseToServer point at the same array objects.
        TotalPulse.PulseToServer pulseToServer = totalPulse.toServerData();
        pulseParam.shu = pulseToServer.shu;
        pulseParam.chi = pulseToServer.chi;
        pulseParam.hua = pulseToServer.hua;
        pulseParam.xi = pulseToServer.xi;
        pulseParam.xian = pulseToServer.xian;
        pulseParam.ruan = pulseToServer.ruan;
        pulseParam.fu = pulseToServer.fu;
        pulseParam.chen = pulseToServer.chen;
        pulseParam.shi = pulseToServer.shi;
        pulseParam.kong = pulseToServer.kong;

        // get(0) through get(2) are read, so cgcs needs entries at all three indices.
        pulseParam.cun_xian_ruan = pulseFigure.cgcs.get(0).xian;
        pulseParam.cun_hua_xi = pulseFigure.cgcs.get(0).hua;
        pulseParam.cun_fu_chen = pulseFigure.cgcs.get(0).fu;
        pulseParam.cun_kong_shi = pulseFigure.cgcs.get(0).shi;

        // Only the cun entry's shu is used; the shu values of entries 1 and 2 are ignored.
        pulseParam.shu_chi = pulseFigure.cgcs.get(0).shu;

        pulseParam.guan_xian_ruan = pulseFigure.cgcs.get(1).xian;
        pulseParam.guan_hua_xi = pulseFigure.cgcs.get(1).hua;
        pulseParam.guan_fu_chen = pulseFigure.cgcs.get(1).fu;
        pulseParam.guan_kong_shi = pulseFigure.cgcs.get(1).shi;

        pulseParam.chi_xian_ruan = pulseFigure.cgcs.get(2).xian;
        pulseParam.chi_hua_xi = pulseFigure.cgcs.get(2).hua;
        pulseParam.chi_fu_chen = pulseFigure.cgcs.get(2).fu;
        pulseParam.chi_kong_shi = pulseFigure.cgcs.get(2).shi;

        // Worked example: a cun_amp_max of 1234 becomes 12.34f, while cun_emerge_force is kept as
        // the raw int.
        pulseParam.cun_amp_max = pulseCharacter.cun_amp_max / 100f;
        pulseParam.cun_emerge_force = pulseCharacter.cun_emerge_force;
        pulseParam.cun_width = pulseCharacter.cun_width / 100f;
        pulseParam.cun_a_w_ratio = pulseCharacter.cun_a_w_ratio;
        pulseParam.cun_vital_pres = pulseCharacter.cun_vital_pres;

        pulseParam.guan_amp_max = pulseCharacter.guan_amp_max / 100f;
        pulseParam.guan_emerge_force = pulseCharacter.guan_emerge_force;
        pulseParam.guan_width = pulseCharacter.guan_width / 100f;
        pulseParam.guan_a_w_ratio = pulseCharacter.guan_a_w_ratio;
        pulseParam.guan_vital_pres = pulseCharacter.guan_vital_pres;

        pulseParam.chi_amp_max = pulseCharacter.chi_amp_max / 100f;
        pulseParam.chi_emerge_force = pulseCharacter.chi_emerge_force;
        pulseParam.chi_width = pulseCharacter.chi_width / 100f;
        pulseParam.chi_a_w_ratio = pulseCharacter.chi_a_w_ratio;
        pulseParam.chi_vital_pres = pulseCharacter.chi_vital_pres;

        pulseParam.cun_solid = pulseCharacter.cun_solid;
        pulseParam.guan_solid = pulseCharacter.guan_solid;
        pulseParam.chi_solid = pulseCharacter.chi_solid;

        // Each description string is copied per position from pulsebean.desc, which must be
        // non-null.
        pulseParam.cun_desc = pulsebean.desc.cun;
        pulseParam.guan_desc = pulsebean.desc.guan;
        pulseParam.chi_desc = pulsebean.desc.chi;
        pulseParam.shuchi_desc = pulsebean.desc.shuchi;

        pulseParam.cal_qiblood = 1;

        pulseParam.score = pulsebean.score;

        pulseParam.heatmap_data_raw_url = heatmap_data_raw_url;

        // The "ZZZZ" pattern formats the zone offset of the current moment; any "GMT" in that text
        // is replaced by "UTC", so GMT+08:00 would become UTC+08:00.
        Date nowTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("ZZZZ", Locale.getDefault());
        pulseParam.timezone = format.format(nowTime).replace("GMT", "UTC");

        // Local wall-clock time in the device's default zone with a 24-hour clock. It uses a
        // second new Date rather than nowTime, so the two stamps come from separate clock reads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        pulseParam.time = simpleDateFormat.format(new Date());
        return pulseParam;
    }


    /**
     * Prefixed "PP"; it leaves out upDownFlag, sortFlag and heatmap_data_raw_url.
     */
    @Override
    public String toString() {
        return "PP{" +
                "access_session='" + access_session + '\'' +
                ", measure_id='" + measure_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", system_name='" + system_name + '\'' +
                ", system_version='" + system_version + '\'' +
                ", device_model='" + device_model + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", alg_version='" + alg_version + '\'' +
                ", consumer='" + consumer + '\'' +
                ", provider='" + provider + '\'' +
                ", hand=" + hand +
                ", heart_rate=" + heart_rate +
                ", cun_xian_ruan=" + cun_xian_ruan +
                ", cun_hua_xi=" + cun_hua_xi +
                ", cun_fu_chen=" + cun_fu_chen +
                ", cun_kong_shi=" + cun_kong_shi +
                ", guan_xian_ruan=" + guan_xian_ruan +
                ", guan_hua_xi=" + guan_hua_xi +
                ", guan_fu_chen=" + guan_fu_chen +
                ", guan_kong_shi=" + guan_kong_shi +
                ", chi_xian_ruan=" + chi_xian_ruan +
                ", chi_hua_xi=" + chi_hua_xi +
                ", chi_fu_chen=" + chi_fu_chen +
                ", chi_kong_shi=" + chi_kong_shi +
                ", shu_chi=" + shu_chi +
                ", cun_amp_max=" + cun_amp_max +
                ", cun_emerge_force=" + cun_emerge_force +
                ", cun_width=" + cun_width +
                ", cun_a_w_ratio=" + cun_a_w_ratio +
                ", cun_vital_pres=" + cun_vital_pres +
                ", guan_amp_max=" + guan_amp_max +
                ", guan_emerge_force=" + guan_emerge_force +
                ", guan_width=" + guan_width +
                ", guan_a_w_ratio=" + guan_a_w_ratio +
                ", guan_vital_pres=" + guan_vital_pres +
                ", chi_amp_max=" + chi_amp_max +
                ", chi_emerge_force=" + chi_emerge_force +
                ", chi_width=" + chi_width +
                ", chi_a_w_ratio=" + chi_a_w_ratio +
                ", chi_vital_pres=" + chi_vital_pres +
                ", cun_desc='" + cun_desc + '\'' +
                ", guan_desc='" + guan_desc + '\'' +
                ", chi_desc='" + chi_desc + '\'' +
                ", shuchi_desc='" + shuchi_desc + '\'' +
                ", shu=" + Arrays.toString(shu) +
                ", chi=" + Arrays.toString(chi) +
                ", hua=" + Arrays.toString(hua) +
                ", xi=" + Arrays.toString(xi) +
                ", xian=" + Arrays.toString(xian) +
                ", ruan=" + Arrays.toString(ruan) +
                ", fu=" + Arrays.toString(fu) +
                ", chen=" + Arrays.toString(chen) +
                ", shi=" + Arrays.toString(shi) +
                ", kong=" + Arrays.toString(kong) +
                ", score=" + score +
                ", cal_qiblood=" + cal_qiblood +
                ", channel_id=" + channel_id +
                ", cun_solid=" + cun_solid +
                ", guan_solid=" + guan_solid +
                ", chi_solid=" + chi_solid +
                ", timezone='" + timezone + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
