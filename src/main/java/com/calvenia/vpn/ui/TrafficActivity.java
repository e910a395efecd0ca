/*
 * Shows the user's traffic log as a paged list with pull-to-refresh and load-more. initViews sets
 * up the refresh layout and an adapter that styles rows by position and formats each entry's time
 * and traffic, then calls autoRefresh so the first load starts at once. loadLogs requests up to 20
 * entries from the traffic logs endpoint, asking for the page after lastId when one is given, and
 * delivers the result on the main thread to a DispatchCallback that also receives lastId. The
 * request is cancelled at ON_DESTROY, and InviteFinallyAction with code 3 runs whenever it ends.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ToastErrorConsumer;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.util.StringUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TrafficActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter trafficAdapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_traffic;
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
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // Refresh and load-more each get their own TrafficRefreshListener, both bound to this
        // activity.
        refreshLayout.setOnRefreshListener(new TrafficRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new TrafficRefreshListener(this));

        trafficAdapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_traffic) {

            @Override
            public final void convert(BaseViewHolder holder, LogsBean.LogBean item) {
                // Index of the last row, which is -1 while the data list is empty.
                int listMaxIndex = trafficAdapter.getData().size() - 1;
                // Position comes from indexOf, which gives the first entry equal to item; -1 is
                // used when item is null or the list is empty.
                int itemIndex = item != null && !trafficAdapter.getData().isEmpty() ? trafficAdapter.getData().indexOf(item) : -1;
                // first and last rows get rounded corners, a single row is rounded on both ends
                if (listMaxIndex == 0) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffffffff_corner_10dp);
                } else if (itemIndex == 0) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_top);
                } else if (itemIndex == listMaxIndex) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_bottom);
                } else {
                    holder.setBackgroundResource(R.id.cl_root, android.R.color.white);
                }

                // Only the last row hides its divider, so with three rows index 2 has none while 0
                // and 1 keep theirs.
                holder.setGone(R.id.vw_line, itemIndex == listMaxIndex);

                // Date treats getTime as milliseconds since the epoch, and the pattern is applied
                // in the app context's language locale.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage()).format(new Date(item.getTime())));
                holder.setText(R.id.tv_traffic, StringUtil.formatTraffic(item.getTraffic()));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, rows are replaced in place without animation when the data
        // changes.
        recyclerView.setItemAnimator(null);
        // This decoration only calls the default, so it adds no offsets between rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        recyclerView.setAdapter(trafficAdapter);
        // autoRefresh shows the header and fires the refresh listener, so the first page loads
        // without the user pulling.
        refreshLayout.autoRefresh();
    }

    public final void loadLogs(Long lastId) {
        VPNRepository.getInstance();
        HashMap map = new HashMap<>();
        // no last id means the first page is requested
        if (lastId != null) {
            map.put("last_id", lastId);
        }
        // Each request asks for at most 20 entries.
        map.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/traffic/logs");
        builder.params = map;
        Single single = builder.request(LogsBean.class).observeOn(AndroidSchedulers.mainThread());
        // SingleDoFinally runs the action once, after success, error or disposal, so the ending
        // step still runs when the request fails.
        SingleDoFinally doFinally = new SingleDoFinally<>(single, new InviteFinallyAction(this, 3));
        // The subscription is disposed at ON_DESTROY, so no result is delivered to a destroyed
        // activity.
        SingleSubscribeProxy proxy = AutoDispose
                .autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
                .apply(doFinally);
        DispatchCallback onSuccess = new DispatchCallback(11, this, lastId);
        IToast toast = CentralHub.getService(IToast.class);
        // Errors go to ToastErrorConsumer together with the toast service and code 13.
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
    }
}
