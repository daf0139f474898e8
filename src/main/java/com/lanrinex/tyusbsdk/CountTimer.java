/*
 * Runs a countdown on the main thread. start records an end time on the uptime clock and posts
 * tick, which reports the time left and reposts itself until that time passes, then calls onFinish
 * once. cancel, or a new start, removes any pending tick.
 */
package com.lanrinex.tyusbsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时器：在主线程每隔 countDownInterval 回调一次 onTick(剩余时间)，到时回调 onFinish。
 */
public class CountTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final CallbackInterface callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                callback.onFinish();
                return;
            }
            callback.onTick(left);
            // Waiting min(interval, left) makes the last step land on stopTime: 1000 ms with a 300
            // ms interval ticks at 700, 400 and 100 ms left, then finishes.
            handler.postDelayed(this, Math.min(countDownInterval, left));
        }
    };

    public CountTimer(long millisInFuture, long countDownInterval, CallbackInterface callback) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.callback = callback;
    }

    public void start() {
        handler.removeCallbacks(tick);
        stopTime = SystemClock.uptimeMillis() + millisInFuture;
        handler.postDelayed(tick, Math.min(countDownInterval, millisInFuture));
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
