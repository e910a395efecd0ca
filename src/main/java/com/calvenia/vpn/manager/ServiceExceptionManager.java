package com.calvenia.vpn.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.WeakHashMap;

/**
 * Tells the user the service is failing (the server answered with a service error) with one
 * non-cancelable dialog per activity.
 */
public final class ServiceExceptionManager {
    public static ServiceExceptionManager instance;

    /** Activity to the dialog shown on it; weak keys let closed activities go. */
    public final WeakHashMap<Activity, Object> dialogs = new WeakHashMap<>();

    public static ServiceExceptionManager getInstance() {
        if (instance == null) {
            instance = new ServiceExceptionManager();
        }
        return instance;
    }

    /** Shows the alert on the activity in front, unless it already shows one. */
    public void show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            new ServiceExceptionDialogCallback(this).accept(activity);
        }
    }
}
