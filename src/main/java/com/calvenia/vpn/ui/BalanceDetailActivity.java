/*
 * Shows the account log as a paged list with pull-to-refresh and load-more. initViews wires both
 * gestures to RefreshAndLoadListener and calls autoRefresh, so a load starts as soon as the screen
 * is built. loadLogs issues one request per page and delivers it on the main thread. It then runs
 * InviteFinallyAction when the request ends and passes the page to a callback together with the
 * lastId it asked for.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Objects;

import callbacks.ToastErrorConsumer;

public class BalanceDetailActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    public static final int INITIAL_STATE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_balance_detail;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initViews(Bundle bundle) {
        super.initViews(bundle);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new RefreshAndLoadListener(this));
        refreshLayout.setOnLoadMoreListener(new RefreshAndLoadListener(this));
        adapter = new BalanceDetailAdapter(R.layout.app_item_balance_detail, 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new BalanceItemDecoration(this));
        recyclerView.setAdapter(adapter);
        // autoRefresh plays the refresh animation and fires the refresh listener, which is what
        // starts the first load.
        refreshLayout.autoRefresh();
    }

    // Requests a page of account logs; lastId is null for the first page.
    public final void loadLogs(Long lastId) {
        HashMap map = new HashMap<>();
        if (lastId != null) {
            // last_id is sent only when paging; for the first page the key is absent rather than
            // null.
            map.put("last_id", lastId);
        }
        // The page size is fixed at 20 entries per request.
        map.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/account/logs");
        builder.params = map;
        Single on = builder.request(LogsBean.class).observeOn(AndroidSchedulers.mainThread());
        InviteFinallyAction finallyAction = new InviteFinallyAction(this, 0);
        // doFinally runs the action after success, after an error or on dispose, so whatever it
        // resets happens on every path.
        SingleDoFinally doFinally = new SingleDoFinally<>(on, finallyAction);
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // AutoDispose disposes the request at ON_DESTROY, so a reply that arrives after the
        // activity is gone is not delivered.
        SingleSubscribeProxy proxy = AutoDispose
                .autoDisposable(AndroidLifecycleScopeProvider.from(this, event)).apply(doFinally);
        // The success callback is built with this activity and the same lastId that was sent;
        // errors go to the toast consumer instead.
        androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback logsCallback = new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(9,
                this, lastId);
        IToast toast = CentralHub.getService(IToast.class);
        Objects.requireNonNull(toast);
        proxy.subscribe(logsCallback, new ToastErrorConsumer(toast, 13));
    }
}
