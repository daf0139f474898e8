// Stand-in for MPAndroidChart (ColorTemplate), written from this project's calls.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static int colorWithAlpha(int color, int alpha) {
        return (color & 0xffffff) | ((alpha & 0xff) << 24);
    }
}
