package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of InstallTask's error dialog: confirm retries the step, cancel (shown after repeated
 * failures) opens customer service and leaves the dialog up.
 */
final class InstallTask$1 implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final InstallTask task;

    public InstallTask$1(InstallTask task) {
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
