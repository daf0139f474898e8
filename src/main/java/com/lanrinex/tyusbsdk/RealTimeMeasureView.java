/*
 * Drives a gauge and a countdown. setProgressValue clips a drawable and moves an indicator label
 * in proportion to value / 300. startTimerCountDown shows a count from 100 seconds and records a
 * start time, which getNowTime turns into elapsed seconds, or -1 before any start. The timer is
 * cancelled when the view is detached.
 */
package com.lanrinex.tyusbsdk;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RealTimeMeasureView extends RelativeLayout {

    private ClipDrawable progressView;
    private LinearLayout indicatorView;
    private long beginTime = -1;
    private TextView countDownTextView;
    private CountDownTimer countDownTimer;

    public RealTimeMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.realtime_measure_view, this);

        ImageView progressImageView = view.findViewById(R.id.progressViewId);
        progressView = (ClipDrawable) progressImageView.getDrawable();
        indicatorView = findViewById(R.id.indicatorId);
        countDownTextView = findViewById(R.id.countDownTextId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //计时回收
        if(countDownTimer != null) {
            // Cancelling on detach stops ticks from updating a detached text view; beginTime stays
            // set.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Maps value to a fraction of 300 capped at 1: 150 gives 0.5 and ClipDrawable level 5000 of
     * 10000, while 450 gives 1 and level 10000. Negative values are not capped.
     */
    public void setProgressValue(int value) {

        float percent = (float)((float)value/300.0);
        if (percent > 1) {
            percent = 1;
        }

        progressView.setLevel((int)(percent*10000));
        updateIndicatorView(percent, value);
    }

    private void updateIndicatorView(float percent, int value) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // The indicator's bottom margin runs from -7 dp at 0 to 164 dp at full scale and is
        // converted to pixels with the display density; the label still shows the raw value, even
        // above 300.
        float y = -7 + 171 * percent;
        lp.bottomMargin = (int)(y * getContext().getResources().getDisplayMetrics().density);
        TextView valueView = indicatorView.findViewById(R.id.indicatiorTextId);
        valueView.setText(String.valueOf(value));
        indicatorView.setLayoutParams(lp);
    }

    public void startTimerCountDown() {
        // Calls made while a countdown is running do nothing, so beginTime is not reset midway.
        if (countDownTimer == null) {
            beginTime = System.currentTimeMillis();
            countDownTextView.setVisibility(View.VISIBLE);
            // A one-element array lets the anonymous timer change the count, because it can only
            // capture effectively final locals.
            int[] beginSeconds = new int[]{100};
            countDownTextView.setText(beginSeconds[0] + "s");
            // Runs for 101 s with 1 s ticks, lowering the shown count from 100; onFinish clears
            // countDownTimer so a later call can start a new run and reset beginTime.
            countDownTimer = new CountDownTimer(101*1000, 1*1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    beginSeconds[0]--;
                    countDownTextView.setText(beginSeconds[0] + "s");
                }

                @Override
                public void onFinish() {
                    countDownTextView.setText("0s");
                    countDownTimer = null;
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Returns seconds since the last start as a float (2500 ms gives 2.5), or -1 if never started;
     * it keeps counting after the countdown ends, because beginTime is not cleared.
     */
    public float getNowTime() {
        if (beginTime == -1) {
            return -1;
        }

        long curTime = System.currentTimeMillis() - beginTime;
        float time = (float)((float)curTime / 1000.0);
        return time;
    }
}
