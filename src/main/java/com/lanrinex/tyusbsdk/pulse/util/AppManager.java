/*
 * Keeps a process-wide record of open activities in one static stack, so that one class's screens
 * or all screens can be closed together. Activities are pushed by addActivity and popped by
 * removeActivity, and the last one pushed is reported as current.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    /**
     * Static, so every caller shares the same stack whatever instance it holds. Adding the same
     * activity twice keeps two entries, and each removeActivity call drops only one of them.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    // 栈顶Activity，栈为空时为null
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    // 结束指定类名的所有Activity
    public static void finishActivity(Class<?> cls) {
        // Iterates over a copy so entries can be removed from the stack inside the loop. The match
        // is on the exact class, so subclasses are not finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // The copy leaves the loop unaffected if finishing an activity changes the stack.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
