/*
 * Splash step that runs the install helper from CentralHub, with its result on the main thread and
 * an error callback attached. The error dialog is kept in dialog, dismissed on detach and shown
 * again on attach while showOnAttach is set. Its confirm clears that state and asks the
 * TaskController to rerun this task.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.vpn.manager.init.TaskController;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoOnError;

import java.util.HashMap;

public class InstallTask extends Task {

    public final TaskController taskController;
    public CommonWhiteDialog dialog;

    /**
     * When true, attach shows the error dialog again; confirm clears it.
     */
    public boolean showOnAttach = false;
    /**
     * showErrorDialog shows the customer-service button only when this is 2 or more.
     */
    public int retryCount = 0;

    public InstallTask(TaskController taskController) {
        this.taskController = taskController;
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;

        if (showOnAttach) {
            showErrorDialog(activity);
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        this.activity = null;

        if (dialog != null) {
            CommonWhiteDialog prevDialog = dialog;
            this.dialog = null;
            prevDialog.dismiss();
        }
    }

    @Override
    public final Single execute(HashMap data) {
        // The helper is looked up by its interface class each time the step runs, so a retry makes
        // a new install call.
        Single install = CentralHub.getService(IInstallHelper.class).install()
                .observeOn(AndroidSchedulers.mainThread());
        // doOnError runs the callback and still passes the error on to the controller's
        // subscriber.
        return new SingleDoOnError<>(install, new DatabaseLookup(this, 3));
    }


    public final void showErrorDialog(ComponentActivity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(activity.getString(R.string.app_splash_install_error));
        dialog.setConfirmText(activity.getString(R.string.app_common_retry));
        // Not cancelable, so only the buttons close the dialog.
        dialog.setCancelable(false);

        if (retryCount > 1) {
            dialog.setCancelText(activity.getString(R.string.app_common_service));
        } else {
            dialog.hideCancelButton();
        }

        dialog.listener = new ErrorDialogListener(this);
        dialog.show();
        dialog.setOnDismissListener(new DismissListener(this, 1));
        this.dialog = dialog;
    }

    /**
     * Buttons of InstallTask's error dialog: confirm retries the step, cancel (shown after repeated
     * failures) opens customer service and leaves the dialog up.
     */
    static final class ErrorDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final InstallTask task;

        public ErrorDialogListener(InstallTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            RouterImpl.getInstance().handleServiceAction();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            // State is cleared before dismiss and retry, so neither detach nor a new attach
            // touches this dialog again.
            task.showOnAttach = false;
            task.dialog = null;
            dialog.dismiss();
            task.taskController.retry(task);
        }
    }
}
