package com.calvenia.uikit.util;

import android.app.Activity;

import com.calvenia.vpn.manager.ActivityTask;

import io.reactivex.SingleEmitter;

/**
 * Runs an ActivityTask with the top activity (see ActivityUtil.runWithTopActivity) and ends the
 * Single with its result or its error. Nothing runs once the Single is disposed.
 */
public final class ActivityEmitterCallback implements ActivityUtil.TopActivityCallback {
    public final SingleEmitter<Object> emitter;
    public final ActivityTask task;

    @SuppressWarnings("unchecked")
    public ActivityEmitterCallback(SingleEmitter<?> emitter, ActivityTask task) {
        this.emitter = (SingleEmitter<Object>) emitter;
        this.task = task;
    }

    @Override
    public void onTopActivity(Activity activity) {
        if (emitter.isDisposed()) {
            return;
        }
        try {
            emitter.onSuccess(task.run(activity));
        } catch (Throwable t) {
            emitter.tryOnError(t);
        }
    }
}
