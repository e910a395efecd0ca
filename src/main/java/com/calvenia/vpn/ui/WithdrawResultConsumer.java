/*
 * Handles results for WithdrawActivity according to mode. Modes 0 and 1 turn a load failure or a
 * bind failure into a dialog. Mode 2 applies the fetched wallet address to the address input and
 * the submitEnabled flag. Any other mode treats obj as a successful withdrawal: it toasts,
 * finishes the activity and opens WithdrawOrderActivity through the router.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class WithdrawResultConsumer implements Consumer {
    /**
     * 0 is a load error, 1 a bind error and 2 a wallet result; every other value takes the
     * withdraw success path.
     */
    public final int mode;
    public final WithdrawActivity activity;

    public WithdrawResultConsumer(WithdrawActivity withdrawActivity, int mode) {
        this.mode = mode;
        this.activity = withdrawActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        WithdrawActivity withdrawActivity = this.activity;
        switch (mode) {
            case 0:
                // The error is not shown to the user; the dialog text is a fixed string.
                Throwable loadError = (Throwable) obj;
                CommonWhiteDialog loadDialog = new CommonWhiteDialog(withdrawActivity);
                loadDialog.setContent(withdrawActivity.getString(R.string.app_withdraw_load_wallet_address_wrong));
                // Offers a retry, which WithdrawRetryListener carries out.
                loadDialog.setConfirmText(withdrawActivity.getString(R.string.app_common_retry));
                loadDialog.listener = new WithdrawRetryListener(withdrawActivity);
                loadDialog.show();
                return;
            case 1:
                Throwable bindError = (Throwable) obj;
                CommonWhiteDialog bindDialog = new CommonWhiteDialog(withdrawActivity);
                bindDialog.setContent(withdrawActivity.getString(R.string.app_withdraw_bind_wallet_address_wrong));
                // With the cancel button hidden, the dialog offers a single action, handled by
                // BindFailedListener.
                bindDialog.hideCancelButton();
                bindDialog.listener = new WithdrawActivity.BindFailedListener(withdrawActivity);
                bindDialog.show();
                return;
            case 2:
                WalletBean walletBean = (WalletBean) obj;
                // No bound address: the input is enabled for typing and submitEnabled is cleared.
                if (TextUtils.isEmpty(walletBean.getWallet_address())) {
                    // The flag and the address field change only on a state transition, so repeated
                    // results with the same state leave the field alone.
                    if (withdrawActivity.submitEnabled) {
                        withdrawActivity.submitEnabled = false;
                        withdrawActivity.addressInput.setEnabled(true);
                        return;
                    }
                    return;
                }
                // A bound address locks the input, e.g. a first result with an address flips
                // submitEnabled from false to true and disables the field.
                if (!withdrawActivity.submitEnabled) {
                    withdrawActivity.submitEnabled = true;
                    withdrawActivity.addressInput.setEnabled(false);
                }
                // The bound address fills the address field; an empty address keeps whatever was
                // typed there.
                withdrawActivity.addressInput.setText(walletBean.getWallet_address());
                return;
            default:
                Optional optional = (Optional) obj;
                CentralHub.getService(IToast.class).show(R.string.app_withdraw_withdraw_success);
                withdrawActivity.finish();

                RouterImpl routerImpl = RouterImpl.getInstance();
                routerImpl.getClass();
                // The Intent is built on the application context and started from whatever
                // ActivityUtils reports as the top activity.
                Intent intent = new Intent(Utils.getApp(), WithdrawOrderActivity.class);
                routerImpl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
                return;
        }
    }
}
