/*
 * Shows the account balance and opens the balance-detail and withdraw screens. Each onResume
 * requests the balance endpoint and moves delivery to the main thread. It binds the request
 * through ConfigManager.bindLifecycle with ON_PAUSE, passing success to ActivityResultConsumer
 * with mode 5 and errors to ToastErrorConsumer. The detail text and the withdraw button share one
 * throttled click handler, which starts the matching activity through RouterImpl.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import callbacks.ToastErrorConsumer;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WalletActivity extends BaseActivity implements ThrottleClickListener {

    public TextView detailView;
    public TextView balancePrefixView;
    public TextView balanceView;
    public Button withdrawButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_wallet;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        detailView = findViewById(R.id.tv_detail);
        balancePrefixView = findViewById(R.id.tv_balance_prefix);
        balanceView = findViewById(R.id.tv_balance);
        withdrawButton = findViewById(R.id.btn_withdraw);

        // Both views report to onThrottleClick, because this activity is their
        // ThrottleClickListener.
        detailView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        AccountRepository.getInstance();
        // The balance is fetched on every resume rather than once, so it is current after coming
        // back from the withdraw screen.
        Single single = new HttpBuilder("/api/user/account/balance").request(BalanceBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(this, Lifecycle.Event.ON_PAUSE, single);
        ActivityResultConsumer onSuccess = new ActivityResultConsumer(this, 5);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
    }

    @Override
    public void onThrottleClick(View view) {
        // Clicks on views other than these two are ignored.
        int viewId = view.getId();
        if (viewId == R.id.tv_detail) {
            // Intents are built on the application context and started from the current top
            // activity through the router's interceptors.
            RouterImpl.getInstance().startWithInterceptors(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), BalanceDetailActivity.class), null);
        } else if (viewId == R.id.btn_withdraw) {
            RouterImpl.getInstance().startWithInterceptors(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), WithdrawActivity.class), null);
        }
    }
}
