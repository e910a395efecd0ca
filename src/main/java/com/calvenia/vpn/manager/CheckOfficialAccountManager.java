package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.main.MainActivity;

/**
 * A guest account that holds a valid VIP would lose it by switching to another account. When the
 * home screen resumes with such a guest logged in, this warns once (the "switch account
 * prevented" dialog, ManagerCallback kind 1) through DialogManager.
 */
public final class CheckOfficialAccountManager extends AppUtils.LifecycleCallbacks {
    public static CheckOfficialAccountManager instance;

    /** True while the warning is queued or showing. */
    public boolean checking;
    /** The queued warning; while set, the Mine tab does not show its own copy. */
    public DialogManager.DialogTask result;

    @Override
    public void onActivityResumed(Activity activity) {
        if (checking || result != null || !(activity instanceof MainActivity)) {
            return;
        }
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info == null || !info.isIs_guest() || info.getNode_class() == 0 || !info.isVIPValid()) {
            return;
        }
        checking = true;
        DialogManager.DialogTask task = DialogManager.getInstance().enqueue(new ManagerCallback(this, 1));
        ((DialogManager.DialogTaskImpl) task).listeners.add(finished -> checking = false);
        result = task;
    }

    /**
     * The switch-account warning has only a confirm button, which closes it.
     */
    static final class CloseWarningListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }
    }
}
