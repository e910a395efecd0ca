package com.calvenia.vpn.ui.login;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * Small result handlers keyed by kind: 0 the phone-auth error, 7 the error of the login flow
 * started from the profile tab, 6 the quick-login link (opens the returned URL), and 1 / 2 / 3 the
 * marker listeners of the lottery dialogs (a set listener lets their button close them).
 */
public final class LoginErrorHandler implements Consumer<Object> {

    public final int kind;

    public LoginErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 6: {
                QuickLoginInfoBean info = (QuickLoginInfoBean) value;
                if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                    RouterImpl.getInstance().openUrl(info.getUrl());
                }
                return;
            }
            case 0:
            case 7: {
                Throwable error = (Throwable) value;
                // Backing out of the login screen fails with code -1; that is the user's choice,
                // not an error to show.
                if (error instanceof ApiException && ((ApiException) error).code == -1) {
                    return;
                }
                CentralHub.getService(IToast.class).showError(error);
                return;
            }
            default:
                // Lottery dialog listeners carry no action of their own.
        }
    }
}
