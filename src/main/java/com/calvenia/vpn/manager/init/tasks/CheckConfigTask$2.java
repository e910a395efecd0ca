package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of CheckConfigTask's error dialog: confirm retries the step, cancel (shown after repeated
 * failures) opens customer service and leaves the dialog up.
 */
final class CheckConfigTask$2 implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final CheckConfigTask task;

    public CheckConfigTask$2(CheckConfigTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        RouterImpl.getInstance().handleServiceAction();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        task.showOnAttach = false;
        task.dialog = null;
        dialog.dismiss();
        task.taskController.retry(task);
    }
}
