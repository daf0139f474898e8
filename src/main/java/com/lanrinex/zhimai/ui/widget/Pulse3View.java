/*
 * Custom view that draws a progress ring with its percentage and, while started, a set of balls
 * that rise and swing sideways. A runnable reposts itself every 16 ms, moves each ball by the real
 * time elapsed since the last frame, then redraws. start(), pause() and stop() only add or remove
 * that runnable and set the started flag and progress. The ring, text and balls are sized from the
 * view size in onSizeChanged.
 */
package com.lanrinex.zhimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanrinex.zhimai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress ring (0-100) with the percentage in the middle. Between start() and stop() balls rise
 * from the bottom while swinging sideways; pause() freezes them, stop() clears them and the
 * progress.
 */
public class Pulse3View extends View {

    private static final int BALL_COUNT = 8;
    private static final long FRAME_MS = 16;

    private final List<Ball> balls = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * Controls only whether balls are drawn. Whether they move depends on the frame runnable being
     * posted.
     */
    private boolean started;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Uses the real elapsed time, so speed stays the same if frames come late. A 16 ms gap
            // gives 0.016 s, which moves a ball with vy 100 px/s up by 1.6 px.
            move((now - lastFrame) / 1000f);
            lastFrame = now;
            invalidate();
            // Keeps the loop going until pause() or stop() removes it.
            postDelayed(this, FRAME_MS);
        }
    };

    public Pulse3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gray));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.violet));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_black));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is a twentieth of the width, and the oval is inset by half the stroke so the
        // ring stays inside the view. A 400 px wide view gets a 20 px stroke and a 10 px inset.
        float stroke = w / 20f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        textPaint.setTextSize(h / 6f);
        // Balls are rebuilt for every size so their ranges match the new bounds.
        balls.clear();
        // Ball needs a range of at least 20 px; each one rises the full height from the bottom.
        for (int i = 0; w >= 20 && i < BALL_COUNT; i++) {
            balls.add(new Ball(0, w, h, h, getContext()));
        }
    }

    private void move(float seconds) {
        for (Ball ball : balls) {
            // y falls each frame, so balls move up the screen.
            ball.y -= ball.vy * seconds;
            ball.x += (ball.directRight ? ball.vx : -ball.vx) * seconds;
            // x turns back at either edge of the ball's range. Position is not clamped, so a ball
            // can overshoot an edge by up to one frame's movement.
            if (ball.x >= ball.rightRangeX) {
                ball.directRight = false;
            } else if (ball.x <= ball.leftRangeX) {
                ball.directRight = true;
            }
            // Once a ball has risen more than rangeY above startY, reset() sends it back.
            if (ball.y < ball.startY - ball.rangeY) {
                ball.reset();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Balls are drawn before the ring so the ring and text appear on top of them.
        if (started) {
            for (Ball ball : balls) {
                canvas.drawCircle(ball.x, ball.y, ball.radius, ball.paint);
            }
        }
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at −90°, which is 12 o'clock, and sweeps 3.6° per percent, so 50 gives a half
        // ring and 100 a full one.
        canvas.drawArc(oval, -90, 3.6f * progress, false, progressPaint);
        // ascent is negative and descent positive, so removing half their sum puts the text's
        // vertical middle on the view's centre line.
        float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }

    /**
     * Starts the balls, or resumes them after pause().
     */
    public void start() {
        // Removing any pending frame first stops a second start() from running two loops.
        // Resetting lastFrame keeps the paused time from counting as one large step.
        pause();
        started = true;
        lastFrame = SystemClock.uptimeMillis();
        postDelayed(frame, FRAME_MS);
    }

    public void pause() {
        removeCallbacks(frame);
    }

    public void stop() {
        // Resets the balls and progress and redraws, so the view shows an empty ring at 0% with no
        // balls.
        pause();
        started = false;
        progress = 0;
        for (Ball ball : balls) {
            ball.reset();
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Not clamped: the value is drawn as given, both as sweep and as text.
        this.progress = progress;
        invalidate();
    }
}
