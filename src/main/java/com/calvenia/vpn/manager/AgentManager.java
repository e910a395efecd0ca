package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Keeps track of the activity in front and whether the app is in the foreground, for code that
 * must act on the screen the user sees.
 */
public final class AgentManager extends AppUtils.LifecycleCallbacks {
    public static AgentManager instance;

    public WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    public int startedCount;

    public static AgentManager getInstance() {
        if (instance == null) {
            instance = new AgentManager();
        }
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
    }
}
