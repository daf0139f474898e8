/*
 * Hand under measurement; the service sends it as L or R.
 */
package com.lanrinex.tyusbsdk;

// 测量手
public enum HandType {
    LEFT_HAND,
    RIGHT_HAND
}
