package com.calvenia.third.login;

import android.app.Activity;
import android.text.TextUtils;

import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Google sign-in. {@link #init(String)} runs once the user has agreed to the privacy policy, with
 * the server client id from the app config; {@link #signIn(Activity)} then asks the device's
 * credential provider for a Google ID token, which the app's server turns into an account.
 */
public final class Login {
    /** The OAuth web client id the ID token is issued for; null until init. */
    public static volatile String serverClientId;

    private Login() {
    }

    public static void init(String clientId) {
        serverClientId = clientId;
    }

    /** Emits the Google ID token; fails with LoginException when no account can be had. */
    public static Single<String> signIn(Activity activity) {
        return Single.fromCallable(() -> {
            String clientId = serverClientId;
            if (TextUtils.isEmpty(clientId)) {
                throw new LoginException(activity.getString(R.string.third_login_google_not_configured));
            }
            String idToken = GoogleSignInStandIn.getIdToken(activity, clientId);
            if (TextUtils.isEmpty(idToken)) {
                throw new LoginException(activity.getString(R.string.third_login_no_google_account));
            }
            return idToken;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
