/*
 * Static helper that reads the screen width in pixels from the display metrics of the given
 * context's resources.
 */
package com.lanrinex.zhimai.common.util;

import android.content.Context;

public class AppSizeCalUtil {

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
