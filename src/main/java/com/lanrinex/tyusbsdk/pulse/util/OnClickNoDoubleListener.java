/*
 * Click listener that passes a click on only if at least one second has passed since the last
 * accepted click. For example, clicks at 5000, 5600 and 6000 ms pass the first and third, and the
 * dropped one does not restart the wait.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_DELAY_TIME 的点击被丢弃
 */
public abstract class OnClickNoDoubleListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starting at minus the delay lets the first click through, because now − (−1000) is at least
     * 1000 whenever uptime is 0 or more.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
