package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import io.reactivex.functions.Consumer;

/**
 * The config check failed: count the failure, keep the error dialog up (again on the next
 * attach) until the user retries. Also hands the task to the reload dialog.
 */
public final class CheckConfigTaskHolder implements Consumer<Throwable> {
    public final CheckConfigTask task;

    public CheckConfigTaskHolder(CheckConfigTask task) {
        this.task = task;
    }

    @Override
    public void accept(Throwable throwable) {
        task.showOnAttach = true;
        task.retryCount++;
        ComponentActivity activity = task.activity;
        if (activity != null && task.dialog == null) {
            task.showErrorDialog(activity);
        }
    }
}
