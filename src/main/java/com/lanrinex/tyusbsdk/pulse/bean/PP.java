/*
 * Builds the flat upload record for one measurement by gathering identity strings and the outputs
 * of several measurement objects into public fields. getParams is the single factory. It copies
 * the identity and device strings, and takes heart rate, description texts and score from result.
 * It takes array data from qualities.toServerData(), the three CGC entries from figure and
 * rescaled values from characteristics, then stamps the current zone offset and local time. Fields
 * it never sets, such as measure_id, hand, the firmware, hardware and algorithm versions and
 * access_session, keep their defaults.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PP {

    /**
     * Starts as an empty string rather than null; getParams does not change it.
     */
    public String access_session = "";
    public String measure_id;
    /**
     * Fixed default that getParams leaves as is.
     */
    public String app_name = "20";
    public String appId;
    public String uid;
    public String system_name;
    public String system_version;
    public String device_model;
    public String firmware_version;
    public String hardware_version;
    public String alg_version;
    public String consumer; //消费者姓名
    public String provider; //服务者姓名

    /**
     * 左右手
     */
    public int hand;
    public int heart_rate;

    public float cun_xian_ruan;//弦软
    public float cun_hua_xi;    // 滑涩
    public float cun_fu_chen;   //浮沉
    public float cun_kong_shi;  //空实

    public float guan_xian_ruan;//弦软
    public float guan_hua_xi;    //滑涩
    public float guan_fu_chen;   //浮沉
    public float guan_kong_shi;  //空实

    public float chi_xian_ruan;//弦软
    public float chi_hua_xi;    //滑涩
    public float chi_fu_chen;   //浮沉
    public float chi_kong_shi;  //空实

    /**
     * Taken only from the shu value of cgcs entry 0; the shu values of entries 1 and 2 are not
     * copied.
     */
    public float shu_chi; //数迟

    /**
     * Float because getParams divides the int from PC by 100; the same applies to every amp_max
     * and width field.
     */
    public float cun_amp_max;
    public int cun_emerge_force;
    public float cun_width;
    public int cun_a_w_ratio;
    public int cun_vital_pres;

    public float guan_amp_max;
    public int guan_emerge_force;
    public float guan_width;
    public int guan_a_w_ratio;
    public int guan_vital_pres;

    public float chi_amp_max;
    public int chi_emerge_force;
    public float chi_width;
    public int chi_a_w_ratio;
    public int chi_vital_pres;

    public String cun_desc;
    public String guan_desc;
    public String chi_desc;
    public String shuchi_desc;

    /**
     * Filled by assigning the arrays from qualities.toServerData(), so this object and that result
     * share the same array instances.
     */
    public Object[] shu;
    public Object[] chi;
    public Object[] hua;
    public Object[] xi;
    public Object[] xian;
    public Object[] ruan;
    public Object[] fu;
    public Object[] chen;
    public Object[] shi;
    public Object[] kong;

    //算法综合评分
    public float score;

    /**
     * Starts at 1 and getParams sets 1 again, so every record it builds has 1.
     */
    public int cal_qiblood = 1;//气血置为1

    public int channel_id; //渠道id，默认 0
    public int cun_solid;
    public int guan_solid;
    public int chi_solid;

    /**
     * Zone offset of the device's default zone, with the text GMT rewritten to UTC.
     */
    public String timezone; //时差

    /**
     * Local wall-clock time in 24-hour yyyy-MM-dd HH:mm:ss form, in the default zone.
     */
    public String time; //年月日时分秒

    /**
     * Dereferences result, figure, characteristics and qualities with no null checks, so a null
     * argument throws NullPointerException.
     */
    public static PP getParams(String appId, String uid, String system_name, String system_version, String device_model
            , String consumer, String provider, PW result, PF figure
            , PC characteristics, TotalPulse qualities) {
        PP p = new PP();
        p.appId = appId;
        p.uid = uid;
        p.system_name = system_name;
        p.system_version = system_version;
        p.device_model = device_model;
        p.channel_id = 0;
        p.consumer = consumer;
        p.provider = provider;

        p.heart_rate = result.heart_rate;

        // toServerData runs once, and its arrays feed all ten array fields below.
        TotalPulse.PulseToServer pulseToServer = qualities.toServerData();

        p.shu = pulseToServer.shu;
        p.chi = pulseToServer.chi;
        p.hua = pulseToServer.hua;
        p.xi = pulseToServer.xi;
        p.xian = pulseToServer.xian;
        p.ruan = pulseToServer.ruan;
        p.fu = pulseToServer.fu;
        p.chen = pulseToServer.chen;
        p.shi = pulseToServer.shi;
        p.kong = pulseToServer.kong;

        // figure.cgcs needs at least three entries: indexes 0, 1 and 2 feed the cun, guan and chi
        // fields, and fewer entries throw IndexOutOfBoundsException. Each pair field takes one CGC
        // value: xian_ruan from xian, hua_xi from hua, fu_chen from fu, kong_shi from shi.
        p.cun_xian_ruan = figure.cgcs.get(0).xian;
        p.cun_hua_xi = figure.cgcs.get(0).hua;
        p.cun_fu_chen = figure.cgcs.get(0).fu;
        p.cun_kong_shi = figure.cgcs.get(0).shi;

        p.guan_xian_ruan = figure.cgcs.get(1).xian;
        p.guan_hua_xi = figure.cgcs.get(1).hua;
        p.guan_fu_chen = figure.cgcs.get(1).fu;
        p.guan_kong_shi = figure.cgcs.get(1).shi;

        p.chi_xian_ruan = figure.cgcs.get(2).xian;
        p.chi_hua_xi = figure.cgcs.get(2).hua;
        p.chi_fu_chen = figure.cgcs.get(2).fu;
        p.chi_kong_shi = figure.cgcs.get(2).shi;

        p.shu_chi = figure.cgcs.get(0).shu;


        // amp_max and width are divided by 100f, so a PC value of 1234 becomes 12.34 and 5 becomes
        // 0.05. emerge_force, a_w_ratio and vital_pres are copied as ints.
        p.cun_amp_max = characteristics.cun_amp_max / 100f;
        p.cun_emerge_force = characteristics.cun_emerge_force;
        p.cun_width = characteristics.cun_width / 100f;
        p.cun_a_w_ratio = characteristics.cun_a_w_ratio;
        p.cun_vital_pres = characteristics.cun_vital_pres;

        p.guan_amp_max = characteristics.guan_amp_max / 100f;
        p.guan_emerge_force = characteristics.guan_emerge_force;
        p.guan_width = characteristics.guan_width / 100f;
        p.guan_a_w_ratio = characteristics.guan_a_w_ratio;
        p.guan_vital_pres = characteristics.guan_vital_pres;

        p.chi_amp_max = characteristics.chi_amp_max / 100f;
        p.chi_emerge_force = characteristics.chi_emerge_force;
        p.chi_width = characteristics.chi_width / 100f;
        p.chi_a_w_ratio = characteristics.chi_a_w_ratio;
        p.chi_vital_pres = characteristics.chi_vital_pres;

        // Solid values are copied unscaled.
        p.cun_solid = characteristics.cun_solid;
        p.guan_solid = characteristics.guan_solid;
        p.chi_solid = characteristics.chi_solid;

        // result.desc must be non-null, or these lines throw.
        p.cun_desc = result.desc.cun;
        p.guan_desc = result.desc.guan;
        p.chi_desc = result.desc.chi;
        p.shuchi_desc = result.desc.shuchi;

        p.cal_qiblood = 1;
        p.score = result.score;


        Date date = new Date();
        // On Android a ZZZZ pattern gives text like GMT+08:00, stored here as UTC+08:00; output
        // without GMT passes through unchanged.
        SimpleDateFormat format = new SimpleDateFormat("ZZZZ", Locale.getDefault());
        p.timezone = format.format(date).replace("GMT", "UTC");

        // A second new Date() is taken here, so time and timezone come from two instants a moment
        // apart.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        p.time = simpleDateFormat.format(new Date());


        return p;
    }


    /**
     * Null arrays print as null through Arrays.toString, and string fields are wrapped in single
     * quotes.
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
