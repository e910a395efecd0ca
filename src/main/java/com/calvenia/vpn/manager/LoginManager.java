package com.calvenia.vpn.manager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.LinkedList;

/**
 * Opens the login screen for whoever needs a login, once: every caller waits in pendingEmitters,
 * and LoginActivity answers them all (1 logged in, 0 not, an error when cancelled) and clears
 * loggingIn.
 */
public final class LoginManager {
    public static LoginManager instance;

    public final LinkedList<SingleEmitter> pendingEmitters = new LinkedList<>();
    /** True while the login screen is open for the waiting callers. */
    public boolean loggingIn;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** A Single that opens the login screen (if not open yet) and gives its result. */
    public Single<Integer> login() {
        return Single.create(new ManagerCallback(this, 3));
    }
}
