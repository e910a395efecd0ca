package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.core.Optional;

import io.reactivex.functions.Function;

/**
 * One step of a route. Built with an interceptor, it runs that interceptor once the step before
 * it has passed. Built with a launcher (which may be null), it is the final step that starts the
 * intent: through the launcher when given, so the result comes back, else from the top activity.
 */
public final class RouteFunction implements Function {
    public final IRouter.IRouterInterceptor interceptor;
    public final Activity activity;
    public final ActivityResultLauncher launcher;
    public final Intent intent;

    public RouteFunction(IRouter.IRouterInterceptor interceptor, Activity activity, Intent intent) {
        this.interceptor = interceptor;
        this.activity = activity;
        this.launcher = null;
        this.intent = intent;
    }

    public RouteFunction(ActivityResultLauncher launcher, Intent intent) {
        this.interceptor = null;
        this.activity = null;
        this.launcher = launcher;
        this.intent = intent;
    }

    @Override
    public Object apply(Object previous) {
        if (interceptor != null) {
            return interceptor.intercept(intent);
        }
        if (launcher != null) {
            launcher.launch(intent);
            return Optional.EMPTY;
        }
        // Intents are built on the application context, so they are started from the top
        // activity; with none on screen, the application starts them in a new task.
        Activity top = ActivityUtils.getTopActivity();
        if (top != null && !top.isFinishing()) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
        }
        return Optional.EMPTY;
    }
}
