/*
 * Keeps the Application handed to init in a static field so app-wide code can follow every
 * activity's lifecycle through it. init must run before registerLifecycleCallbacks, which
 * otherwise throws IllegalStateException. LifecycleCallbacks gives each callback an empty body, so
 * a subclass overrides only the events it handles.
 */
package com.calvenia.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Holds the application and lets app-wide code follow the activity lifecycle. */
public final class AppUtils {
    /**
     * Null until init runs; a later init replaces it.
     */
    public static Application application;

    private AppUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void registerLifecycleCallbacks(LifecycleCallbacks callbacks) {
        if (application == null) {
            throw new IllegalStateException("AppUtils.init has not run");
        }
        // Callbacks hear only events after this call, so an activity already created gets no
        // onActivityCreated.
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /** Activity lifecycle callbacks with empty defaults: override only what you need. */
    public abstract static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
