/*
 * Callback pair that CountTimer calls on the main thread.
 */
package com.lanrinex.tyusbsdk;

// CountTimer 回调
public interface CallbackInterface {
    void onTick(long millisUntilFinished);

    void onFinish();
}
