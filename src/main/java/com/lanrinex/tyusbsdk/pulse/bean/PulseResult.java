/*
 * Holds one saved analysis result as five strings set together through create, and toString
 * renders them as a JSON-style object. Being Serializable, it can be written with Java object
 * streams.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import java.io.Serializable;

/**
 * 保存的脉象结果(每次分析结果)
 */


public class PulseResult implements Serializable {

    public String measureId;// id
    public String pulseUrl; // 脉象url
    public String handStyle;// 手型
    public String createTime; //分析生成时间
    public String pulseResult; //分析结果

    public static PulseResult create(String measureId, String pulseUrl, String handStyle, String createTime, String pulseResult) {
        PulseResult pr = new PulseResult();
        pr.measureId = measureId;
        pr.pulseUrl = pulseUrl;
        pr.handStyle = handStyle;
        pr.createTime = createTime;
        pr.pulseResult = pulseResult;
        return pr;
    }

    /**
     * Each value is concatenated inside double quotes without escaping; a null field appears as
     * the word null wrapped in quotes.
     */
    @Override
    public String toString() {
        return "{ \"measureId\":\"" + this.measureId + "\", "
                + "\"pulseUrl\":\"" + this.pulseUrl + "\", "
                + "\"handStyle\":\"" + this.handStyle + "\", "
                + "\"createTime\":\"" + this.createTime + "\", "
                + "\"pulseResult\":\"" + this.pulseResult + "\"" + "}";
    }
}
