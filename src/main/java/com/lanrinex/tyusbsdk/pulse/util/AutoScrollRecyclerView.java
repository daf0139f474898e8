/*
 * Scrolls a RecyclerView by itself: a runnable moves the list a few pixels, then reposts itself
 * every 20 ms until openAutoScroll gets a non-positive speed or the view is detached.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动滚动的RecyclerView：每 FRAME_MS 毫秒在主线程滚动一次
 */
public class AutoScrollRecyclerView extends RecyclerView {

    private static final long FRAME_MS = 20;

    private int speed; // 像素/秒，0 停止
    private boolean reverse;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Converts pixels per second into pixels per frame, with at least 1. For example, 100
            // px/s gives 100 * 20 / 1000 = 2 px, while 30 px/s gives 0, which is raised to 1. Any
            // speed below 50 px/s therefore moves at 50 px/s.
            int step = Math.max(1, (int) (speed * FRAME_MS / 1000));
            // RecyclerView.scrollBy ignores the axis its layout manager cannot scroll.
            scrollBy(reverse ? -step : step, reverse ? -step : step);
            postDelayed(this, FRAME_MS);
        }
    };

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // speed: 滚动速度（像素/秒），0 停止滚动；reverse: 反向滚动
    public void openAutoScroll(int speed, boolean reverse) {
        this.speed = speed;
        this.reverse = reverse;
        // Clearing the pending task first means repeated calls never run two loops at once, which
        // would double the step rate.
        removeCallbacks(scrollTask);
        if (speed > 0) {
            postDelayed(scrollTask, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollTask);
    }
}
