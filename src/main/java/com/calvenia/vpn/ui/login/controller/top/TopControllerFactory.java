package com.calvenia.vpn.ui.login.controller.top;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.vpn.ui.login.LoginActivity;

/**
 * Picks the top login form from the API config: account login and phone verification give the
 * two-tab form, account login alone the account form, phone verification alone the phone-code
 * form, neither no form. Without a config yet the account form is shown so signing in still
 * works.
 */
public final class TopControllerFactory {

    private TopControllerFactory() {
    }

    public static BaseTopController create(LoginActivity host, LoginActivity listener, ConfigBean config,
                                           InfoBean user, BaseTopController previous) {
        boolean account = config == null || config.isIs_account_login();
        boolean phone = config != null && config.isIs_phone_verify();
        Class<?> kind;
        if (account && phone) {
            kind = AccountPhoneCodeTopController.class;
        } else if (account) {
            kind = AccountTopController.class;
        } else if (phone) {
            kind = PhoneCodeTopController.class;
        } else {
            kind = NoneTopController.class;
        }
        // The same form is kept on a config change, so text the user already typed stays.
        if (previous != null && previous.getClass() == kind) {
            return previous;
        }

        BaseTopController controller;
        if (kind == AccountPhoneCodeTopController.class) {
            AccountPhoneCodeTopController twoTabController = new AccountPhoneCodeTopController(host, listener, config, user);
            twoTabController.tabs.setVisibility(android.view.View.VISIBLE);
            // force: phoneCodeMode starts false, so only a forced call lays out the account tab.
            twoTabController.setPhoneCodeMode(false, true);
            controller = twoTabController;
        } else if (kind == AccountTopController.class) {
            controller = new AccountTopController(host, listener, config, user);
            controller.tabs.setVisibility(android.view.View.GONE);
            controller.showRows(true, false);
        } else if (kind == PhoneCodeTopController.class) {
            controller = new PhoneCodeTopController(host, listener, config, user);
            controller.tabs.setVisibility(android.view.View.GONE);
            controller.showRows(false, true);
        } else {
            controller = new NoneTopController(host, listener, config, user);
        }
        controller.applyForm();
        return controller;
    }
}
