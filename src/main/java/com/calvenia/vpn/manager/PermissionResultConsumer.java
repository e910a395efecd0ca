package com.calvenia.vpn.manager;

import io.reactivex.functions.Consumer;

/**
 * Answer to the notification-permission request before an in-app upgrade: kind 0 (granted) runs
 * the step with the progress notification, kind 1 (refused) runs it without.
 */
public final class PermissionResultConsumer implements Consumer {
    public final UpgradeDialogManager.Task task;
    public final int kind;

    public PermissionResultConsumer(UpgradeDialogManager.Task task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        task.performStep(kind == 0);
    }
}
