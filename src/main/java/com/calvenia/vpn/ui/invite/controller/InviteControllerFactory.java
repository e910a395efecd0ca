package com.calvenia.vpn.ui.invite.controller;

import androidx.annotation.Nullable;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.vpn.ui.invite.InviteActivity;

/**
 * Builds the body of the invite screen once the invite info (and the invite promotion, if one
 * runs for the user's shop) has loaded.
 */
public final class InviteControllerFactory {

    private InviteControllerFactory() {
    }

    /**
     * Without a promotion the plain invite page shows; with one, the page also offers its rules.
     */
    public static InviteBaseController create(InviteActivity activity, InfoBean info,
                                              @Nullable InviteActivityBean activityBean) {
        InviteBaseController controller = activityBean == null
                ? new InviteNormalController(activity, info)
                : new InvitePromotionController(activity, info, activityBean);
        controller.attach();
        return controller;
    }
}
