/*
 * Process-wide registry of live activities, kept in a Stack behind a lazily created singleton.
 * BaseInjectActivity adds itself in onCreate and removes itself in onDestroy. The finish methods
 * remove entries first and then call finish, so the later removeActivity from onDestroy finds
 * nothing and does nothing.
 */
package com.vellatec.platform.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 管理：BaseInjectActivity 创建时加入，销毁时移除
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry; an activity that is not present is ignored.
        activityStack.remove(activity);
    }

    /**
     * 结束指定类名的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        List<Activity> finishList = new ArrayList<>();
        for (Activity activity : activityStack) {
            // Only an exact class match counts, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishList.add(activity);
            }
        }
        // Matches are collected first and removed in a second pass, because removing from the
        // stack while iterating over it would throw ConcurrentModificationException.
        for (Activity activity : finishList) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有已登记的 Activity
     */
    public void finishAllActivity() {
        // The stack is copied and then cleared, so the finish calls cannot disturb the loop and
        // the stack is already empty when they start.
        List<Activity> finishList = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : finishList) {
            activity.finish();
        }
    }
}
