/*
 * Image view that shows an ElectricFanLoadingRenderer as its drawable and starts or stops its
 * animation on request. Both calls do nothing before a renderer is set.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanrinex.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;

/**
 * 显示加载动画的View
 */
public class LoadingView extends AppCompatImageView {

    private ElectricFanLoadingRenderer renderer;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingRenderer(ElectricFanLoadingRenderer renderer) {
        this.renderer = renderer;
        setImageDrawable(renderer);
    }

    public void startAnimation() {
        if (renderer != null) {
            renderer.start();
        }
    }

    public void stopAnimation() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the renderer's animator once the view leaves the window, so it does not keep
        // ticking with nothing on screen.
        stopAnimation();
    }
}
