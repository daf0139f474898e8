/*
 * Immutable event whose int code is fixed at construction.
 */
package com.lanrinex.tyusbsdk.pulse;

// 通知测脉页面开始测量：code 0 左手，1 右手
public class EventTestMaiMessage {
    public final int code;

    public EventTestMaiMessage(int code) {
        this.code = code;
    }
}
