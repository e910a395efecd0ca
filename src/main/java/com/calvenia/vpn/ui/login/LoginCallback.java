package com.calvenia.vpn.ui.login;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.ui.common.CommonNavView;

import io.reactivex.functions.Consumer;

/**
 * Every result that ends or cancels the login screen. The kind says where it comes from:
 * 0 the registration screen's result, 7 the nav-bar back arrow, 3 an error of the phone-code
 * login, and 2 / 8 / 9 / 12 / 13 the success of phone-code, phone-auth, account, Google and
 * guest login.
 */
public final class LoginCallback implements ActivityResultCallback<ActivityResult>, CommonNavView.Listener, Consumer<Object> {

    public final LoginActivity activity;
    public final int kind;

    public LoginCallback(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * RegisterActivity finishes without a result after a successful sign-up, so the repository's
     * logged-in state decides, not the result code.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        if (VerifyRepository.getInstance().loggedIn) {
            activity.finishLogin(true);
        }
    }

    @Override
    public void onBack() {
        activity.cancelLogin();
    }

    @Override
    public void accept(Object value) {
        if (kind == 3) {
            // A failed phone-code login keeps the screen open so the user can fix the code.
            CentralHub.getService(IToast.class).showError((Throwable) value);
            return;
        }
        // Every login request stores the session in VerifyRepository before it succeeds.
        activity.finishLogin(true);
    }
}
