package com.calvenia.third.login;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands for Credential Manager with Google Play services' Google ID provider (the outside
 * system behind "Sign in with Google"), which this build does not reach. It answers a credential
 * request the way the real one answers: the ID token of the Google account chosen on the device,
 * for the requested server client id; or no credential when the device has no account.
 *
 * The token has the claims of a Google ID token (iss, aud, sub, email) as an unsigned JWT
 * ("header.payload."), so the app's server can read the account from it.
 */
public final class GoogleSignInStandIn {
    /** The Google account signed in on this device; null means none (the request then fails). */
    public static volatile String deviceAccount = "google.user@example.com";

    private GoogleSignInStandIn() {
    }

    /** Returns the ID token, or null when there is no account to give. */
    public static String getIdToken(Activity activity, String serverClientId) {
        String account = deviceAccount;
        if (account == null || account.isEmpty()) {
            return null;
        }
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", "https://accounts.google.com");
        payload.addProperty("aud", serverClientId);
        payload.addProperty("sub", Integer.toHexString(account.toLowerCase().hashCode()));
        payload.addProperty("email", account);
        payload.addProperty("email_verified", true);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        return encode(header.toString()) + "." + encode(payload.toString()) + ".";
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
