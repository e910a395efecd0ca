package com.calvenia.uikit.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Starts activities from code that holds no activity (managers, callbacks).
 */
public final class StartActivityUtil {
    public static final StartActivityUtil instance = new StartActivityUtil();

    public static StartActivityUtil getInstance() {
        return instance;
    }

    /**
     * Starts from the top activity when there is one, else from the application with NEW_TASK.
     * Returns false when no app can handle the intent (e.g. a payment app that is not installed).
     */
    public static boolean startActivity(Intent intent) {
        Context context = ActivityUtils.getTopActivity();
        if (context == null) {
            context = Utils.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
