package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.SingleEmitter;

/**
 * The statement's confirm button: it is noted as shown today and the splash goes on.
 */
final class StatementTask$1 implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final StatementTask task;

    public StatementTask$1(StatementTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        task.dialog = null;
        dialog.dismiss();
        CommonRepository.getInstance().onStatementShown();
        SingleEmitter emitter = task.emitter;
        task.emitter = null;
        if (emitter != null) {
            emitter.onSuccess(Optional.EMPTY);
        }
    }
}
