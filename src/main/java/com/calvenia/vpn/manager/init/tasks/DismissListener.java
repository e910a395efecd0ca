/*
 * Clears a step's dialog field once that dialog closes, so a later null check of the field sees no
 * dialog showing. The kind number picks which step class the task is cast to.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.content.DialogInterface;

/**
 * Forgets a step's dialog once it is closed: kind 0 CheckVersionTask, 1 InstallTask,
 * 2 PrivacyTask, 3 StatementTask.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Task task;
    public final int kind;

    public DismissListener(Task task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // kind must match the task's class: each branch casts, so a mismatched pair throws
        // ClassCastException on dismiss.
        switch (kind) {
            case 0:
                // The identity check stops a late dismiss of an older dialog from wiping the field
                // after a newer dialog has taken its place.
                if (((CheckVersionTask) task).dialog == dialog) {
                    ((CheckVersionTask) task).dialog = null;
                }
                break;
            case 1:
                if (((InstallTask) task).dialog == dialog) {
                    ((InstallTask) task).dialog = null;
                }
                break;
            case 2:
                if (((PrivacyTask) task).dialog == dialog) {
                    ((PrivacyTask) task).dialog = null;
                }
                break;
            default:
                if (((StatementTask) task).dialog == dialog) {
                    ((StatementTask) task).dialog = null;
                }
                break;
        }
    }
}
