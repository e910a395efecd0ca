package com.calvenia.vpn.manager;

import androidx.core.util.Consumer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Runs an action that needs a signed-in user: at once when someone is logged in, otherwise after
 * the login screen reports a login. A cancelled or failed login drops the action.
 */
public final class CheckLoginManager {
    public static CheckLoginManager instance;

    public static CheckLoginManager getInstance() {
        if (instance == null) {
            instance = new CheckLoginManager();
        }
        return instance;
    }

    /** The action gets 1 (logged in); the login wait is disposed with the scope. */
    public void checkLogin(ScopeProvider scope, Consumer action) {
        if (VerifyRepository.getInstance().loggedIn) {
            action.accept(1);
            return;
        }
        LoginManager.getInstance().login()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(scope))
                .subscribe(result -> {
                    if (result != null && result == 1) {
                        action.accept(result);
                    }
                }, new ToastErrorOnly());
    }

    /** A cancelled login (code -1) is the user's choice and shows nothing; other errors toast. */
    static final class ToastErrorOnly implements io.reactivex.functions.Consumer<Throwable> {
        @Override
        public void accept(Throwable throwable) {
            if (throwable instanceof com.calvenia.datacenter.http.exceptions.ApiException
                    && ((com.calvenia.datacenter.http.exceptions.ApiException) throwable).code == -1) {
                return;
            }
            CentralHub.getService(IToast.class).showError(throwable);
        }
    }
}
