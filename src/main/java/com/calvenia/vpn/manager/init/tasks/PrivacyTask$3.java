package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.SingleEmitter;

/**
 * Buttons of the privacy dialog: agree saves the consent and lets the splash go on; refuse closes
 * the app's screen, as nothing may run without consent.
 */
final class PrivacyTask$3 implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final PrivacyTask task;

    public PrivacyTask$3(PrivacyTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        task.dialog = null;
        dialog.dismiss();
        Activity activity = task.activity;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        task.dialog = null;
        dialog.dismiss();
        CommonRepository.getInstance().onPrivacyChecked();
        SingleEmitter emitter = task.emitter;
        task.emitter = null;
        if (emitter != null) {
            emitter.onSuccess(Optional.EMPTY);
        }
    }
}
