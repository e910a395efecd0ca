package com.calvenia.vpn.manager.init.tasks;

import android.content.DialogInterface;

/**
 * Forgets CheckConfigTask's dialog once it is closed: kind 0 the error dialog, 1 the reload
 * dialog.
 */
public final class RetryDismissListener implements DialogInterface.OnDismissListener {
    public final CheckConfigTask task;
    public final int kind;

    public RetryDismissListener(CheckConfigTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0) {
            if (task.dialog == dialog) {
                task.dialog = null;
            }
        } else if (task.reloadDialog == dialog) {
            task.reloadDialog = null;
        }
    }
}
