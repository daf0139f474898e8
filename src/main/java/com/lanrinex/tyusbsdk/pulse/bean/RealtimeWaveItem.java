package com.lanrinex.tyusbsdk.pulse.bean;

// 波形模式下的一帧实时波形（TYUsbDeviceActivity.onRealTimeWaveGet 的参数）
public class RealtimeWaveItem {
}
