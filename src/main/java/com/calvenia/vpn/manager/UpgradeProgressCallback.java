/*
 * Shows upgrade download progress as a whole percentage on the upgrade dialog's confirm button
 * and, when notify is set, in a local notification on every update.
 */
package com.calvenia.vpn.manager;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.I18nUtil;
import com.stridedrift.silver.R;

public final class UpgradeProgressCallback implements Consumer {
    public final UpgradeDialogManager.Task task;
    public final boolean notify;

    public UpgradeProgressCallback(UpgradeDialogManager.Task task, boolean notify) {
        this.task = task;
        this.notify = notify;
    }

    @Override
    public final void accept(Object progress) {
        // The cast truncates, so 0.257F gives 25. The value is expected as a Float fraction from 0
        // to 1.
        int percent = (int) ((Float) progress * 100.0F);
        task.dialog.setConfirmText(percent + "%");
        if (notify) {
            LocalNotificationManager manager = LocalNotificationManager.getInstance();
            String title = Utils.getApp().getString(R.string.app_name);
            String body = I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), percent);
            // The notification is posted again on each progress call, so its body follows the
            // button text.
            manager.showNotification(title, body);
        }

    }
}
