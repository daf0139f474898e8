/*
 * Holds one sample: a time string and the float values that RealTimeDataGraphView plots from it.
 */
package com.lanrinex.tyusbsdk;

import java.util.List;

/**
 * 前端处理每个数据应以如下格式
 */
public class RealTimeDataItem {
    public String time;
    public List<Float> dataArray;

    public RealTimeDataItem(String time, List<Float> dataArray) {
        this.time = time;
        this.dataArray = dataArray;
    }
}
