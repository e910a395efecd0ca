package com.calvenia.vpn.ui.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.common.CommonNavView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Every result that ends or cancels the login screen. The kind says where it comes from:
 * 0 the registration screen's result, 7 the nav-bar back arrow, 3 an error of the phone-code
 * or Google login, 12 the Google ID token, and 2 / 8 / 9 / 13 the success of phone-code,
 * phone-auth, account and guest login.
 */
public final class LoginCallback implements ActivityResultCallback<ActivityResult>, CommonNavView.Listener, Consumer<Object> {

    /** The server's answer to a sign-in whose phone or Google account has no account yet. */
    public static final int CODE_NO_ACCOUNT = 1002;

    public final LoginActivity activity;
    public final int kind;
    /** Kind 3: the sign-up screen's args for that sign-in (RegisterByThirdActivity.newXxxArgs). */
    public Bundle signUpArgs;

    public LoginCallback(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public LoginCallback(LoginActivity activity, int kind, Bundle signUpArgs) {
        this(activity, kind);
        this.signUpArgs = signUpArgs;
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
            // No account yet: the third-party sign-up creates it, and its result comes back here.
            if (value instanceof ApiException && ((ApiException) value).code == CODE_NO_ACCOUNT && signUpArgs != null) {
                Intent intent = new Intent(activity, RegisterByThirdActivity.class).putExtras(signUpArgs);
                RouterImpl.getInstance().startWithInterceptors(activity, intent, activity.loginLauncher);
                return;
            }
            // Any other failure keeps the screen open so the user can fix the input.
            CentralHub.getService(IToast.class).showError((Throwable) value);
            return;
        }
        if (kind == 12) {
            // The Google ID token signs in the server's account of that Google account.
            String token = (String) value;
            VerifyRepository repository = VerifyRepository.getInstance();
            ConfigManager.bindLifecycle(activity, Lifecycle.Event.ON_DESTROY, ConfigManager.subscribeIo(
                            repository.apiClient.request(new VerifyCodeRequest(repository, token, null, 5)))
                    .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new LoginCallback(activity, 9), new LoginCallback(activity, 3, RegisterByThirdActivity.newGoogleArgs(token)));
            return;
        }
        // Every login request stores the session in VerifyRepository before it succeeds.
        activity.finishLogin(true);
    }
}
