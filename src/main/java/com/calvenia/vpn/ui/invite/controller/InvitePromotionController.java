package com.calvenia.vpn.ui.invite.controller;

import android.view.View;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;

/**
 * The invite page while an invite promotion runs: the rules entry opens the promotion's rules
 * together with the user's invite code.
 */
public final class InvitePromotionController extends InviteBaseController {
    public final InviteActivityBean activityBean;

    public InvitePromotionController(InviteActivity activity, InfoBean info, InviteActivityBean activityBean) {
        super(activity, info);
        this.activityBean = activityBean;
    }

    @Override
    public void attach() {
        super.attach();
        ruleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRuleClicked() {
        new InviteActivityRuleDialog(activity, info, activityBean).show();
    }
}
