package com.lanrinex.zhimai.ui.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The centred page is full size and opaque; side pages shrink to 90% and fade to half opacity as
 * they move one page away.
 */
public class AlphaAndScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float near = 1 - Math.min(1, Math.abs(position));
        float scale = MIN_SCALE + (1 - MIN_SCALE) * near;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * near);
    }
}
