/*
 * Dispatches one RxJava success result to the screen that asked for it, choosing the screen and
 * the reaction by the kind given at construction. Kinds 0 to 4 each cast target to one activity or
 * listener type and the emitted value to the type that branch expects. Any other kind is treated
 * as the wallet balance case, so a kind paired with the wrong target fails with a
 * ClassCastException inside accept(). The reactions are a confirmation dialog, a toast followed by
 * finish, an OK result, filling the message list, or showing a formatted balance.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;
import android.view.View;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class ActivityResultConsumer implements Consumer {
    /**
     * Selects the branch in accept(); every value outside 0 to 4 falls to the wallet balance
     * branch.
     */
    public final int kind;
    /**
     * Held as Object and cast per kind, so it must be the activity or listener type that matches
     * kind.
     */
    public final Object target;

    public ActivityResultConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        Object target = this.target;
        switch (kind) {
            case 0:
                SettingActivity.UploadLogListener uploadLogListener = (SettingActivity.UploadLogListener) target;
                Optional uploadResult = (Optional) obj;
                // The dialog is built on the listener's activity, not on the listener itself.
                SettingActivity settingActivity = uploadLogListener.activity;
                // getClass() throws NullPointerException here if the activity is null, before any
                // dialog is built.
                settingActivity.getClass();
                CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(settingActivity);
                commonWhiteDialog.setContent(settingActivity.getString(R.string.app_upload_log_success_dialog_content));
                // The confirm button shows the service text and the cancel button shows the
                // confirm text; LogUploadedListener decides what each press does.
                commonWhiteDialog.setConfirmText(settingActivity.getString(R.string.app_common_service));
                commonWhiteDialog.setCancelText(settingActivity.getString(R.string.app_common_confirm));
                // Not cancelable, so the dialog closes only through one of its two buttons, both
                // handled by SettingActivity.LogUploadedListener.
                commonWhiteDialog.setCancelable(false);
                commonWhiteDialog.listener = new SettingActivity.LogUploadedListener();
                commonWhiteDialog.show();
                return;
            case 1:
                ChangePasswordActivity changePasswordActivity = (ChangePasswordActivity) target;
                Optional changeResult = (Optional) obj;
                changePasswordActivity.getClass();
                // The toast is shown before finish(), so it is still queued while the screen
                // closes.
                CentralHub.getService(IToast.class).show(R.string.app_change_password_success);
                changePasswordActivity.finish();
                return;
            case 2:
                LinkAccountActivity linkAccountActivity = (LinkAccountActivity) target;
                Optional linkResult = (Optional) obj;
                // RESULT_OK tells the launching activity that linking succeeded; the Optional
                // payload is never read.
                linkAccountActivity.setResult(Activity.RESULT_OK);
                linkAccountActivity.finish();
                return;
            case 3:
                MessageActivity messageActivity = (MessageActivity) target;
                ListBean listBean = (ListBean) obj;
                // setList replaces the adapter's contents with each received list instead of
                // appending to it.
                messageActivity.adapter.setList(listBean.getMessages());
                // The loaded flag makes adapter.setEmptyView() run only for the first list received; later
                // lists only go through adapter.setList().
                if (!messageActivity.loaded) {
                    messageActivity.loaded = true;
                    messageActivity.adapter.setEmptyView(R.layout.app_view_list_empty);
                    return;
                }
                return;
            case 4:
                SetPasswordActivity setPasswordActivity = (SetPasswordActivity) target;
                Optional setResult = (Optional) obj;
                setPasswordActivity.getClass();
                CentralHub.getService(IToast.class).show(R.string.app_set_password_success);
                setPasswordActivity.finish();
                return;
            default:
                // Default branch: any kind other than 0 to 4 lands here, with obj expected to be a
                // BalanceBean.
                WalletActivity walletActivity = (WalletActivity) target;
                BalanceBean balanceBean = (BalanceBean) obj;
                walletActivity.balancePrefixView.setVisibility(View.VISIBLE);
                walletActivity.balanceView.setVisibility(View.VISIBLE);
                // The balance uses the %.2f pattern, so a balance of 12.5 reads 12.50 where the
                // decimal mark is a dot; both views are made visible first.
                walletActivity.balanceView.setText(I18nUtil.format("%.2f", Double.valueOf(balanceBean.getBalance())));
                return;
        }
    }
}
