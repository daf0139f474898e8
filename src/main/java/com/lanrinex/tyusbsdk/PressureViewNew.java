/*
 * Draws a pressure curve inside the padding. start resets the buffer, addPressure appends a sample
 * and redraws, and onDraw joins the stored samples into one path across fixed slots. Samples fill
 * the window from the left; once it is full, each new sample shifts out the oldest.
 */
package com.lanrinex.tyusbsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 压力曲线：start() 清空后，每次 addPressure 追加一个点；最多保留 MAX_POINTS 个点，
 * 纵轴按已收到的最大值缩放。
 */
public class PressureViewNew extends View {

    private static final int MAX_POINTS = 510; // 102 s 测量，每 200 ms 一个点

    private final float[] points = new float[MAX_POINTS];
    private int count;
    private float max;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PressureViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.violet));
    }

    public void start() {
        count = 0;
        max = 0;
        invalidate();
    }

    public void addPressure(float pressure) {
        // When the buffer is full, everything shifts left by one so the newest sample stays in the
        // last slot.
        if (count == MAX_POINTS) {
            System.arraycopy(points, 1, points, 0, MAX_POINTS - 1);
            count--;
        }
        points[count++] = pressure;
        // max is never lowered, so samples already shifted out still set the scale until start.
        max = Math.max(max, pressure);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float bottom = getPaddingTop() + h;
        // The largest sample reaches 90% of the height: h 500 and max 200 give scale 2.25, which
        // puts a sample of 100 at 225 px above the bottom; scale 0 draws a flat line along the
        // bottom.
        float scale = max > 0 ? h * 0.9f / max : 0;
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + w * i / (MAX_POINTS - 1);
            float y = bottom - points[i] * scale;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
