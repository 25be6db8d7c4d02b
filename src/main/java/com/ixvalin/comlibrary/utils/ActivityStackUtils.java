/*
 * A lazily created singleton that keeps a list of live activities. Once it is registered as the
 * application's lifecycle callbacks, each created activity is appended and each destroyed one is
 * removed. The finish methods walk a copy of that list and call finish on matching entries,
 * leaving the removal itself to onActivityDestroyed.
 */
package com.ixvalin.comlibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动的 Activity 栈: 创建时入栈, 销毁时出栈
 */
public class ActivityStackUtils implements Application.ActivityLifecycleCallbacks {
    private static ActivityStackUtils mInstance;
    private List<Activity> activityStack = new ArrayList<>();

    private ActivityStackUtils() {
    }

    public static ActivityStackUtils getInstance() {
        if (mInstance == null) {
            synchronized (ActivityStackUtils.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStackUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 结束指定类的 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterating a copy keeps the loop from failing if the list changes while finish runs.
        // Matching uses exact class equality, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 结束除指定类以外的 Activity
     */
    public void finishOtherActivity(Class<?> cls) {
        // The same copy-and-compare loop, inverted: every activity whose exact class differs from
        // cls is finished, so if no entry matches, all of them finish.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Entries leave the list only here, after destruction, so an activity that is still
        // finishing stays visible to the finish methods.
        activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
