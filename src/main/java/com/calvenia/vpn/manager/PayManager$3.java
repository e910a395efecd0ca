package com.calvenia.vpn.manager;

import android.app.Application;

/**
 * Stops watching for the user's return once the pay-finish dialog is done.
 */
final class PayManager$3 implements DialogManager.TaskListener {
    public final Application application;
    public final PayManager$2 callbacks;

    public PayManager$3(Application application, PayManager$2 callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
