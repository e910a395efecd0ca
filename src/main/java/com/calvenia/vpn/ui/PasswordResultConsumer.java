/*
 * Reacts to a successful result on the forgotten-password screen, choosing the reaction by the
 * mode fixed at construction. Modes 0 and 1 start the countdown on the activity's ctvCode view.
 * Mode 2 or any other value shows the change-password success message and closes the activity.
 */
package com.calvenia.vpn.ui;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class PasswordResultConsumer implements Consumer {
    public final ForgetPasswordActivity activity;
    public final int mode;

    public PasswordResultConsumer(ForgetPasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {
        // The emitted value is ignored; only mode decides what happens.
        switch (this.mode) {
            case 0: 
                this.activity.ctvCode.startCountdown();
                break;
            case 1: 
                this.activity.ctvCode.startCountdown();
                break;
            case 2: 
                CentralHub.getService(IToast.class).showSuccess(R.string.app_change_password_success);
                this.activity.finish();
                break;
            default: 
                CentralHub.getService(IToast.class).showSuccess(R.string.app_change_password_success);
                this.activity.finish();
                break;
        }
    }
}
