package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.uikit.util.ActivityUtil;

/**
 * Shows the upgrade dialog a NeedUpgradeEvent asks for on the activity in front. Nobody waits on
 * it, so no dismiss callback is given.
 */
public final class NeedUpgradeAction implements ActivityUtil.TopActivityCallback {
    public final UpgradeDialogManager manager;
    public final NeedUpgradeEvent event;

    public NeedUpgradeAction(UpgradeDialogManager manager, NeedUpgradeEvent event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onTopActivity(Activity activity) {
        if (event.bean != null) {
            manager.showUpgradeDialog(activity, event.bean, null);
        }
    }
}
