/*
 * Splits a timeout into 100 equal steps on the main thread's Handler, and each tick reposts itself
 * until the count reaches 100.
 */
package com.weldelio.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * 测量超时计时: 在主线程上每隔总时长的 1% 回调一次 step(1..100), 到 100 时回调 onTimeOut。
 */
public class TimeOutHelper {

    public interface ITimeOut {
        void onTimeOut();

        void step(int progress);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimeOut mListener;
    private long mStepMs;
    private int mProgress;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mProgress++;
            // step runs before onTimeOut, so the listener sees step(100) just before the timeout.
            // Nothing is posted after that.
            mListener.step(mProgress);
            if (mProgress >= 100) {
                mListener.onTimeOut();
            } else {
                mHandler.postDelayed(this, mStepMs);
            }
        }
    };

    public void startTimer(ITimeOut listener, long timeOut) {
        // Cancels any earlier run so only one countdown is active, then restarts the count at 0.
        stopTimer();
        mListener = listener;
        mProgress = 0;
        // For example, 100000 ms gives 1000 ms steps. A timeout below 100 ms still gets 1 ms
        // steps, so the whole run takes at least about 100 ms.
        mStepMs = Math.max(1, timeOut / 100);
        mHandler.postDelayed(mTick, mStepMs);
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }
}
