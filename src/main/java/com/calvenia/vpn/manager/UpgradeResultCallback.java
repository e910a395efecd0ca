/*
 * Reacts to the results of the app-upgrade stages and to a successful server-list load, with kind
 * picking the case. Kinds 0 and 2 store the delivered file path and a step number on the Task,
 * then call performStep to move on. Kinds 1 and 3 handle failures in the same way: they clear the
 * notification, show an error and turn the confirm button into a retry. Any other kind records a
 * server load and posts a loading-state event only when the state changes.
 */
package com.calvenia.vpn.manager;

import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class UpgradeResultCallback implements Consumer {
    public final int kind;

    public final Object target;
    /**
     * For upgrade kinds this controls notifications and is passed to performStep; for the server
     * case it is forwarded to ServersProxy.onServersLoaded.
     */
    public final boolean notify;
    public UpgradeResultCallback(Object target, boolean notify, int kind) {
        this.kind = kind;
        this.target = target;
        this.notify = notify;
    }

    @Override
    public final void accept(Object value) {
        switch(kind) {
            case 0: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                String filePath = (String) value;

                boolean notify = this.notify;
                if (notify) {
                    // Clears the progress notification posted by UpgradeProgressCallback before
                    // the next stage starts.
                    LocalNotificationManager.getInstance().cancelNotification();
                }

                // step and filePath must be set before performStep, which runs with the Task's
                // current state.
                task.step = 1;
                task.filePath = filePath;
                task.performStep(notify);
                return;
            }
            case 1: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                Throwable throwable = (Throwable) value;
                AppUpgradeDialog dialog = task.dialog;
                if (this.notify) {
                    LocalNotificationManager.getInstance().cancelNotification();
                }

                // Only an ApiException with code -2 shows its own message; every other failure
                // shows the generic upgrade-failed text.
                if (throwable instanceof ApiException && ((ApiException)throwable).code == -2) {
                    CentralHub.getService(IToast.class).showError(throwable);
                } else {
                    CentralHub.getService(IToast.class).showError(new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed)));
                }

                // For a mandatory upgrade the cancel button stays hidden, leaving retry as the
                // only choice.
                if (!task.bean.getMust()) {
                    dialog.setCancelVisible(true);
                }

                // Re-enables the confirm button and relabels it as retry, replacing the percentage
                // that UpgradeProgressCallback wrote there.
                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                return;
            }
            case 2: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                String filePath = (String) value;
                AppUpgradeDialog dialog = task.dialog;
                task.step = 2;
                task.filePath = filePath;
                boolean notify = this.notify;
                if (notify) {
                    // This success case replaces the progress notification with a download-success
                    // message instead of cancelling it.
                    LocalNotificationManager.getInstance().showNotification(Utils.getApp().getString(R.string.app_name), Utils.getApp().getString(R.string.app_notification_body_download_success));
                }

                // The button is restored and relabelled before performStep, so step 2 starts with
                // the dialog in a usable state.
                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_notification_body_download_success));
                task.performStep(notify);
                return;
            }
            case 3: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                Throwable throwable = (Throwable) value;
                AppUpgradeDialog dialog = task.dialog;
                if (this.notify) {
                    LocalNotificationManager.getInstance().cancelNotification();
                }

                // Same error handling as kind 1: a code -2 ApiException shows its own message and
                // anything else the generic text.
                if (throwable instanceof ApiException && ((ApiException)throwable).code == -2) {
                    CentralHub.getService(IToast.class).showError(throwable);
                } else {
                    CentralHub.getService(IToast.class).showError(new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed)));
                }

                if (!task.bean.getMust()) {
                    dialog.setCancelVisible(true);
                }

                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                return;
            }
            default: {
                ServersManager manager = (ServersManager) target;
                ServersBean serversBean = (ServersBean) value;

                CentralHub.getService(ILogger.class).info("com.calvenia.datacenter.manager.ServersManager", "Load servers success.");
                // elapsedRealtime counts from boot and is not affected by wall-clock changes, so
                // later age checks against this stamp stay consistent.
                manager.lastLoadedAt = SystemClock.elapsedRealtime();
                ServersProxy.getInstance().onServersLoaded(serversBean, this.notify);
                // The event fires only on a change into state 2. Going from state 1 to 2 posts it
                // once, and later successful loads while the state is already 2 post nothing.
                if (manager.loadingState != 2) {
                    manager.loadingState = 2;
                    VPNRepository context = manager.repositoryContext;
                    // Without a repository context the state still changes to 2, but no log line
                    // or event is produced.
                    if (context != null) {
                        EventDispatcher eventDispatcher = context.eventDispatcher;
                        CentralHub.getService(ILogger.class).info("com.calvenia.datacenter.repository.VPNRepository", "onServersLoadingStateChanged: 2");
                        eventDispatcher.getBus().post(new ServersLoadingStateChangedEvent(2));
                    }
                }
            }
        }

    }
}
