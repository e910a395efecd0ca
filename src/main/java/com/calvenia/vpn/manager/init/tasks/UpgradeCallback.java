package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback;

import com.calvenia.vpn.manager.UpgradeDialogManager;

import io.reactivex.SingleSource;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

/**
 * The version-check step's callbacks. As the error consumer it shows the retry dialog. As the
 * flatMap mapper it turns the check's answer (an Optional of the upgrade info) into the step's
 * end: at once without an upgrade, else when the upgrade dialog lets the user go on. As the
 * upgrade dialog's listener it ends the step when the dialog is dismissed.
 */
public final class UpgradeCallback implements Consumer<Throwable>, Function<Object, SingleSource<Object>>,
        UpgradeDialogManager.UpgradeDialogListener {
    public final CheckVersionTask task;

    public UpgradeCallback(CheckVersionTask task) {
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

    @Override
    public SingleSource<Object> apply(Object optional) {
        return new SingleCreate<>(new DispatchCallback(11, task, optional));
    }

    @Override
    public void onDismissed() {
        // A dismissed (optional) upgrade lets the splash go on.
        SingleEmitter emitter = task.emitter;
        task.emitter = null;
        task.upgradeInfo = null;
        if (emitter != null) {
            emitter.onSuccess(com.calvenia.core.Optional.EMPTY);
        }
    }
}
