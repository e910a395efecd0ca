/*
 * Lets the user withdraw an amount to an address. initViews shows a tip with the minimum amount
 * from the cached API config, or a generic tip when there is no minimum. Each onResume reloads the
 * wallet through loadWallet, which keeps at most one wallet request alive in requestDisposable and
 * passes success and errors to WithdrawResultConsumer with modes 2 and 0. Tapping withdraw checks
 * the inputs and shows a confirmation dialog. Only on confirm does it call withdraw, which posts
 * amount and address and hands the result to mode 3.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import callbacks.ToastErrorConsumer;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.util.HashMap;

public class WithdrawActivity extends BaseActivity implements ThrottleClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Handle of the latest wallet request; loadWallet disposes it before starting another.
     */
    public Disposable requestDisposable;
    public boolean submitEnabled = true;

    public TextView orderView;
    public EditText amountInput;
    public EditText addressInput;
    public TextView tipView;
    public Button withdrawButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_withdraw;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        orderView = findViewById(R.id.tv_order);
        amountInput = findViewById(R.id.et_amount);
        addressInput = findViewById(R.id.et_address);
        tipView = findViewById(R.id.tv_tip);
        withdrawButton = findViewById(R.id.btn_withdraw);

        orderView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        CommonRepository.getInstance();
        // The config may not be loaded yet. When it is null, or its minimum is 0 or less, the tip
        // without an amount is shown.
        ConfigBean config = ApiConfigProxy.getInstance().config;
        if (config != null && config.getMin_withdraw_amount() > 0) {
            tipView.setText(I18nUtil.format(getString(R.string.app_withdraw_tips), 
                    StringUtil.formatDecimal(2, config.getMin_withdraw_amount())));
        } else {
            tipView.setText(R.string.app_withdraw_tips2);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the wallet after coming back from the orders screen
        // or a withdrawal.
        loadWallet();
    }

    public final void loadWallet() {
        // Disposing first means rapid resumes cannot leave two wallet requests delivering to the
        // same screen.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        AccountRepository.getInstance();
        Single single = ConfigManager.subscribeIo(new HttpBuilder("/api/user/account/wallet").request(WalletBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        // InviteFinallyAction with code 4 runs once the wallet request succeeds, fails or is
        // disposed.
        SingleDoFinally doFinally = new SingleDoFinally<>(single, new InviteFinallyAction(this, 4));
        // With no explicit event, the scope provider pairs the subscription with the current
        // lifecycle state, so a subscription made in onResume is disposed at ON_PAUSE. Success
        // goes to mode 2 and errors to mode 0 of the same consumer class.
        requestDisposable = AutoDispose
                .autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))
                .apply(doFinally)
                .subscribe(new WithdrawResultConsumer(this, 2), new WithdrawResultConsumer(this, 0));
    }

    /**
     * Reached from the dialog's confirm button, after onThrottleClick has checked both inputs.
     */
    public final void withdraw(double amount, String address) {
        AccountRepository.getInstance();
        HashMap map = new HashMap<>();
        // The amount is sent as the parsed double, not as the typed text.
        map.put("amount", amount);
        map.put("address", address);
        HttpBuilder builder = new HttpBuilder("/api/user/account/withdraw");
        builder.params = map;
        Single single = ConfigManager.subscribeIo(builder.submit(WithdrawBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        // This request is bound with ON_DESTROY, unlike the wallet load, which ends at ON_PAUSE.
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(this, Lifecycle.Event.ON_DESTROY, single);
        WithdrawResultConsumer onSuccess = new WithdrawResultConsumer(this, 3);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
    }

    @Override
    public void onThrottleClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_order) {
            RouterImpl.getInstance().startWithInterceptors(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), WithdrawOrderActivity.class), null);
        } else if (viewId == R.id.btn_withdraw) {
            // Checks run in order and stop at the first failure with a warning: empty amount,
            // unparsable amount, amount below the minimum, then empty address.
            String amountStr = ConfigManager.getText(amountInput);
            if (TextUtils.isEmpty(amountStr)) {
                CentralHub.getService(IToast.class).showWarning(R.string.app_withdraw_amount_prompt);
                return;
            }
            double amount;
            try {
                // For example "12.5" parses to 12.5, while "12,5" throws and shows the
                // invalid-amount warning.
                amount = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                CentralHub.getService(IToast.class).showWarning(R.string.app_withdraw_amount_invalid);
                return;
            }
            ConfigBean config = ConfigManager.getApiConfigProxy().config;
            // With a minimum of 10, an amount of 9.99 is rejected and 10 passes; a null config
            // skips this check entirely.
            if (config != null && amount < config.getMin_withdraw_amount()) {
                CentralHub.getService(IToast.class).showWarningText(I18nUtil.format(getString(R.string.app_withdraw_amount_less),
                        StringUtil.formatDecimal(2, config.getMin_withdraw_amount())));
                return;
            }
            String address = ConfigManager.getText(addressInput);
            // The address is only checked for being non-empty before it goes to the dialog.
            if (TextUtils.isEmpty(address)) {
                CentralHub.getService(IToast.class).showWarning(R.string.app_withdraw_usdt_address_prompt);
                return;
            }
            // withdraw runs only when the dialog is confirmed, with the amount and address it shows.
            WithdrawConfirmDialog withdrawDialog = new WithdrawConfirmDialog(this, amount, address);
            withdrawDialog.listener = new WithdrawConfirmDialog.Listener() {

                @Override
                public void onCancel(WithdrawConfirmDialog dialog) {
                    // Cancelling just closes the dialog, and nothing is sent.
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(WithdrawConfirmDialog dialog) {
                    dialog.dismiss();
                    withdraw(dialog.amount, dialog.address);
                }
            };
            withdrawDialog.show();
        }
    }

    /**
     * Listener of the "address could not be bound" dialog, which has only the confirm button: it
     * closes the dialog.
     */
    static final class BindFailedListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final WithdrawActivity activity;

        public BindFailedListener(WithdrawActivity activity) {
            this.activity = activity;
        }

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
