package com.calvenia.vpn.ui.login.controller.top;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.vpn.ui.login.LoginActivity;

/**
 * No top form: the config offers neither account nor phone login, so only the bottom row
 * (guest, Google) is shown and LoginActivity hides the top container.
 */
public class NoneTopController extends BaseTopController {

    public NoneTopController(LoginActivity host, LoginActivity activity, ConfigBean config, InfoBean user) {
        super(host, activity, config, user);
    }

    @Override
    public void updateLoginButton() {
        loginButton.setEnabled(false);
    }
}
