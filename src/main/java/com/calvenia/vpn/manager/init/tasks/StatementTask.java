/*
 * Splash step that shows a one-button statement dialog and waits for it to be confirmed, in the
 * same way as PrivacyTask. execute creates the Single on the main thread, attach shows the dialog
 * again while emitter is set, and detach dismisses it. Confirm records the statement as shown and
 * completes the Single with Optional.EMPTY.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.HashMap;

public class StatementTask extends Task {

    /**
     * Non-null while the step waits; confirm takes it and nulls it, so success fires at most once.
     */
    public SingleEmitter emitter;
    public CommonWhiteDialog dialog;

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;
        // Shown again only while the step waits for it (as PrivacyTask does).
        if (emitter != null) {
            showStatementDialog(activity);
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
        // subscribeOn the main thread runs the create callback on the UI thread.
        return new SingleCreate<>(new DatabaseLookup(this, 5)).subscribeOn(AndroidSchedulers.mainThread());
    }

    public final void showStatementDialog(ComponentActivity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle("");
        // The app name is given for both format arguments of the statement text.
        dialog.setContent(I18nUtil.format(activity.getString(R.string.app_splash_statement_content),
                activity.getString(R.string.app_name), activity.getString(R.string.app_name)));
        dialog.setConfirmText(activity.getString(R.string.app_splash_statement_confirm));
        dialog.setContentStartGravity();
        // With no cancel button and no cancel by back press, confirm is the only way to close the
        // dialog.
        dialog.hideCancelButton();
        dialog.setCancelable(false);

        dialog.listener = new ConfirmListener(this);
        dialog.show();
        dialog.setOnDismissListener(new DismissListener(this, 3));
        this.dialog = dialog;
    }

    /**
     * The statement's confirm button: it is noted as shown today and the splash goes on.
     */
    static final class ConfirmListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final StatementTask task;

        public ConfirmListener(StatementTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            task.dialog = null;
            dialog.dismiss();
            // Recorded before the Single completes, so the next step runs after the repository has
            // noted it.
            CommonRepository.getInstance().onStatementShown();
            SingleEmitter emitter = task.emitter;
            task.emitter = null;
            if (emitter != null) {
                emitter.onSuccess(Optional.EMPTY);
            }
        }
    }
}
