/*
 * Several unrelated callbacks share this one class, and the int kind picks the behaviour for each
 * interface method, so every target object must match the kind it is paired with or a cast fails.
 * accept handles three cases: a buy-VIP activity result that may enqueue a dialog through
 * DialogManager, an Integer passed on to a consumer, and a failed app upgrade that falls back to
 * the first download URL. build makes either the account-switch warning dialog or a notice dialog.
 * onProgress turns download byte counts into a fraction for UpgradeProgressCallback. subscribe
 * queues login waiters on a LoginManager and opens LoginActivity only for the first of them.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.stridedrift.silver.R;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;

public final class ManagerCallback implements Consumer, DialogManager.DialogBuilder, SingleOnSubscribe, DownloadResponseBody.Listener {

    /**
     * Read by accept (0, 2, anything else) and build (1, anything else); onProgress and subscribe
     * ignore it and cast target directly.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind and on which method is called: BuyVipActivityManager, a
     * consumer, AndroidBean, CheckOfficialAccountManager, NoticeBean, UpgradeProgressCallback or
     * LoginManager.
     */
    public final Object target;

    public ManagerCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                BuyVipActivityManager buyVipActivityManager = (BuyVipActivityManager) target;
                BuyVipActivityBean bean = (BuyVipActivityBean) value;
                // A dialog is queued only when the bean asks to show it and has at least one
                // activity; otherwise nothing is enqueued and the manager's dialogTask keeps its
                // previous value.
                if (bean.shouldShow && bean.activities != null && !bean.activities.isEmpty()) {
                    LinkedList activities = bean.activities;
                    // The listener is attached to the returned task and the task is kept on the
                    // manager, so the manager can refer to the same queued dialog later.
                    DialogManager.DialogTask task = DialogManager.getInstance().enqueue(new BuyVipActivityDialogBuilder(buyVipActivityManager, activities));
                    BuyVipActivityManager.ClearTaskListener taskListener = new BuyVipActivityManager.ClearTaskListener(buyVipActivityManager);
                    ((DialogManager.DialogTaskImpl) task).listeners.add(taskListener);
                    buyVipActivityManager.dialogTask = task;
                }
            }
            break;
            case 2: {
                androidx.core.util.Consumer runnable = (androidx.core.util.Consumer) target;
                Integer index = (Integer) value;
                // A null consumer is skipped, so the index is dropped without error.
                if (runnable != null) {
                    runnable.accept(index);
                }
            }
            break;
            // Used after an upgrade fails. With no download URL the user gets a failure toast;
            // otherwise the first URL is opened so the update can still be fetched outside the
            // app.
            default: {
                AndroidBean androidBean = (AndroidBean) target;
                Throwable throwable = (Throwable) value;
                if (androidBean.getDownloadUrls().isEmpty()) {
                    CentralHub.getService(IToast.class).showFailure(R.string.app_upgrade_failed_url_empty);
                } else {
                    RouterImpl.getInstance().openUrl((String) androidBean.getDownloadUrls().get(0));
                }
            }
            break;
        }

    }

    @Override
    public Dialog build(Activity activity) {
        switch (kind) {
            // The dialog has only a confirm button, so the user cannot back out through a cancel
            // choice.
            case 1: {
                CheckOfficialAccountManager officialAccountManager = (CheckOfficialAccountManager) target;
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setTitle(activity.getString(R.string.app_switch_account_prevent_dialog_title));
                dialog.setContent(activity.getString(R.string.app_switch_account_prevent_dialog_content));
                dialog.setConfirmText(activity.getString(R.string.app_switch_account_prevent_dialog_confirm));
                dialog.hideCancelButton();
                dialog.listener = new CheckOfficialAccountManager.CloseWarningListener();
                return dialog;}
            default: {
                NoticesBean.NoticeBean noticeBean = (NoticesBean.NoticeBean) target;
                NoticeDialog dialog = new NoticeDialog(activity, noticeBean);
                // Type 3 falls into PayFinishDialogBuilder.accept's default branch, which opens
                // the String it receives as a URL through RouterImpl.
                dialog.manager = new PayFinishDialogBuilder(3);
                return dialog;
            }
        }
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        UpgradeProgressCallback callback = (UpgradeProgressCallback) target;
        // Multiplying by 1.0F forces float division. Downloading 512 of 2048 bytes gives 0.25F,
        // which UpgradeProgressCallback shows as 25%; integer division would give 0. A totalSize
        // of 0 gives NaN or Infinity rather than throwing.
        callback.accept(currentSize * 1.0F / totalSize);
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        LoginManager loginManager = (LoginManager) target;
        // Every subscriber's emitter is queued before the flag check, so callers that arrive while
        // a login is running still wait on the same login.
        loginManager.pendingEmitters.add(emitter);
        if (loginManager.loggingIn) return;
        // Only the first subscription sets the flag and launches the screen; later ones return
        // right after queuing.
        loginManager.loggingIn = true;
        RouterImpl impl = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), LoginActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }
}
