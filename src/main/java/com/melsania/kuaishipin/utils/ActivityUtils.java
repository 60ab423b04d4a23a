/*
 * Process-wide list of live activities, kept current by lifecycle callbacks once this instance is
 * registered with the Application. Creation appends, each resume moves the activity to the end and
 * destruction removes it, so the last entry is the one most recently resumed or created.
 */
package com.melsania.kuaishipin.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity，最近创建/恢复的在最后。
 */
public class ActivityUtils implements Application.ActivityLifecycleCallbacks {

    private static final ActivityUtils INSTANCE = new ActivityUtils();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtils get() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        // Returns null when no activity is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Matches the exact runtime class; a subclass of clazz does not count.
     */
    public boolean isActivityExist(Class<? extends Activity> clazz) {
        for (Activity activity : activities) {
            if (activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing and then adding keeps one entry per activity while moving it to the end.
        activities.remove(activity);
        activities.add(activity);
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
