package com.calvenia.vpn.ui;

import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * Success of the register-after-sign-in request of RegisterByThirdActivity (mode 0 phone code,
 * 1 one-tap phone, 2 Google). The account now exists and is signed in, so the app goes home.
 */
public final class RegisterResultHandler implements Consumer<Object> {

    public final RegisterByThirdActivity activity;
    public final int mode;

    public RegisterResultHandler(RegisterByThirdActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void accept(Object o) {
        RouterImpl.getInstance().navigateToMain();
        activity.finish();
    }
}
