package com.lanrinex.tyusbsdk;

// STEP_TYPE: 定时测量; DROP_TYPE: 按袖带压力变化自动开始和结束
public enum MeasureType {
    STEP_TYPE,
    DROP_TYPE
}
