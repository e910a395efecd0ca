package com.calvenia.vpn.ui.invite.controller;

import android.view.View;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.vpn.ui.invite.InviteActivity;

/**
 * The invite page when no invite promotion runs for the user's shop: no rules entry.
 */
public final class InviteNormalController extends InviteBaseController {

    public InviteNormalController(InviteActivity activity, InfoBean info) {
        super(activity, info);
    }

    @Override
    public void attach() {
        super.attach();
        ruleView.setVisibility(View.GONE);
    }
}
