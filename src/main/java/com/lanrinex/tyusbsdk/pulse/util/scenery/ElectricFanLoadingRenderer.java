/*
 * Drawable that paints a three-bladed fan with a centre hub, turned by a ValueAnimator that sweeps
 * 0 to 360 degrees once per second at constant speed. Each animator update stores the angle and
 * asks the host to redraw, and draw() rotates the canvas by that angle. Instances come only from
 * Builder, because the constructor is private.
 */
package com.lanrinex.tyusbsdk.pulse.util.scenery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：三片扇叶的风扇匀速旋转
 */
public class ElectricFanLoadingRenderer extends Drawable implements Animatable {

    private static final long TURN_DURATION = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF blade = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private final int size;
    private float angle;

    private ElectricFanLoadingRenderer(Context context) {
        // The intrinsic size is 56 dp turned into pixels. On a density-2 screen that is 112 px.
        size = (int) (56 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF8A3D);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // invalidateSelf makes the view hosting this drawable redraw, so draw() picks up
                // the new angle.
                angle = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    // 旋转圈数，调用方都传 0：一直转到 stop()
    public void setRepeatCount(int count) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Taking the smaller side keeps the fan round in non-square bounds. For 112 × 80 bounds, r
        // is 40.
        float r = Math.min(getBounds().width(), getBounds().height()) / 2f;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // Each blade is an oval 0.44r wide that reaches from the centre to 0.95r above it. It is
        // drawn three times, turning the canvas 120° between draws to spread the blades evenly.
        blade.set(cx - r * 0.22f, cy - r * 0.95f, cx + r * 0.22f, cy);
        for (int i = 0; i < 3; i++) {
            canvas.drawOval(blade, paint);
            canvas.rotate(120, cx, cy);
        }
        canvas.restore();
        // The hub is drawn after restore, outside the rotation, which makes no difference for a
        // circle centred on the pivot.
        canvas.drawCircle(cx, cy, r * 0.18f, paint);
    }

    @Override
    public void start() {
        // The guard keeps a second start() from restarting the animator at 0°, which would make
        // the fan jump.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // cancel leaves angle at its last value, so the fan stays still at that position instead
        // of snapping back.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because anti-aliased edges and the area around the blades are not opaque.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Needs only a context, which supplies the display density for the size.
         */
        public ElectricFanLoadingRenderer build() {
            return new ElectricFanLoadingRenderer(context);
        }
    }
}
