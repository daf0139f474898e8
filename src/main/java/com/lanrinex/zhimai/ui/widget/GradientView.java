/*
 * Draws one circle whose thick stroke is painted by a radial gradient from grey to transparent,
 * which shows as a soft ring. The animation shrinks that stroke to nothing over 110 seconds.
 * onSizeChanged sets the geometry, shader and full stroke, and builds the animator once. start,
 * pause and end only control that animator, whose updates set the stroke width and redraw.
 */
package com.lanrinex.zhimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanrinex.zhimai.R;

public class GradientView extends View {
    private int color1, color2, color_2, color4, colorCenter, colorBorder;

    /**
     * Gradient stops are fractions of the shader radius h/2. The last stop is the transparent
     * border colour, and CLAMP keeps everything beyond it transparent.
     */
    private float rate1 = 0.01f, rate2 = 0.5f , rate3 = 0.8f, rate4 = 1.0f;
    private Paint mPaint = new Paint();

    private float radius, width, strokeWidth, centerX, centerY;

    private ValueAnimator mAnimator;

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置抗锯齿
        mPaint.setAntiAlias(true);

        //设置中心圆形颜色
        colorCenter = ContextCompat.getColor(context, R.color.violet);
        mPaint.setColor(colorCenter);

        color_2 = ContextCompat.getColor(context, R.color.gray);//中性灰
        color1 = ContextCompat.getColor(context, R.color.gray_trans1);
        color2 = ContextCompat.getColor(context, R.color.gray_trans2);
        color4 = ContextCompat.getColor(context, R.color.gray_trans4);
        colorBorder = 0;//透明

        //设置非填充
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //设置宽度
        width = w * 0.88f;

        //圆心位置
        centerX = w / 2f;
        centerY = h / 2f;

        //半径
        radius = h / 2f;

        //径向渐变的shader
        RadialGradient mShader = new RadialGradient(centerX, centerY, h/2f, new int[] {color_2, color1, color2, colorBorder}, new float[] {rate1, rate2, rate3, rate4}, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
        // The stroke is centred on a circle of radius h/2, so it covers h/2 ± strokeWidth/2. The
        // shader is transparent from h/2 outward, so only the inner half shows. For a 500 by 500
        // view, width is 440 and the visible band runs from radius 30 to 250.
        strokeWidth = width;
        mPaint.setStrokeWidth(strokeWidth);

        // Built on the first size change, so start(), pause() and end() do nothing before it.
        // Later size changes keep the same animator, which reads the new width. Example: w 500
        // gives width 440, and at progress 0.25 the stroke is 330.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 1);
        // 110000 ms is 110 seconds; the default interpolator makes the shrink slower at the start
        // and end.
        mAnimator.setDuration(110*1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Progress 0 gives the full width and 1 gives zero. At 0.5 on a 500-wide view the
                // stroke is 220, and the visible band narrows to radius 140 to 250.
                strokeWidth = width*(1-progress);
                mPaint.setStrokeWidth(strokeWidth);

                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制渐变圆环
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    /**
     * ValueAnimator.end jumps to the final value and runs the update listener, so the stroke is
     * set to zero at once.
     */
    public void end(){
        if(mAnimator != null){
            mAnimator.end();
        }
    }

    public void pause(){
        if(mAnimator != null){
            mAnimator.pause();
        }
    }

    public void start(){
        if(mAnimator != null){
            mAnimator.start();
        }
    }
}
