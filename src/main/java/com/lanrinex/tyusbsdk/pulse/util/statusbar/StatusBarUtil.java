/*
 * Static helpers that adjust an activity's status bar: transparency with content drawn beneath it,
 * background colour, icon tone, and whether the root layout leaves room for system bars. Each one
 * works directly on the activity's window or decor view.
 */
package com.lanrinex.tyusbsdk.pulse.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    // 根布局是否为系统栏预留空间
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            // The first child of android.R.id.content is the layout given to setContentView. If
            // there is none, nothing happens.
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    // 状态栏透明，布局延伸到状态栏下
    public static void setTranslucentStatus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The flags are OR-ed onto the current ones so other UI flags stay set. LAYOUT_FULLSCREEN
        // lets the layout extend under the status bar, and LAYOUT_STABLE keeps the insets from
        // changing as bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds,
        // so the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    // 状态栏文字深色/浅色；系统不支持（6.0以下）时返回false
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Setting LIGHT_STATUS_BAR gives dark icons on a light bar, and clearing it gives light
        // icons. All other visibility bits are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
