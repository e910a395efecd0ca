/*
 * Shows a paged list of users invited by the current account, with pull-to-refresh and load-more.
 * Both gestures go to RefreshListener instances, and autoRefresh at the end of initViews triggers
 * the first load. loadPage fetches 20 entries for the given page. An InviteFinallyAction then runs
 * whether the request succeeds or fails, and the parsed result goes to an InviteResponseHandler
 * together with the page number.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class InviteDetailActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public int pageNo;
    public BaseQuickAdapter<ListBean.UserBean, BaseViewHolder> adapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_invite_detail;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new RefreshListener(this));

        adapter = new BaseQuickAdapter<ListBean.UserBean, BaseViewHolder>(
                R.layout.app_item_invite_detail) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, ListBean.UserBean item) {
                // The account is inserted into the localized id template. register_time is passed
                // to Date as milliseconds since the epoch, and it is shown as yyyy-MM-dd using the
                // app language's locale.
                holder.setText(R.id.tv_id, I18nUtil.format(InviteDetailActivity.this.getString(R.string.app_rebate_detail_id),
                        item.getAccount()));
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd",
                        LanguageUtils.getAppContextLanguage()).format(new Date(item.getRegister_time())));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Insets are given in dp and scaled by density. At density 2.0, each side gets 32
                // px, the first row gets 24 px on top and later rows get 16 px, with no bottom
                // gap.
                float density = getResources().getDisplayMetrics().density;
                int position = parent.getChildAdapterPosition(view);

                outRect.left = (int) (16 * density);
                outRect.right = (int) (16 * density);
                // the first item keeps a larger gap to the top
                outRect.top = position == 0 ? (int) (12 * density) : (int) (8 * density);
                outRect.bottom = 0;
            }
        });
        recyclerView.setAdapter(adapter);

        // This starts the header refresh animation and fires the refresh listener, which performs
        // the first load.
        refreshLayout.autoRefresh();
    }

    /**
     * Requests the given page with a fixed size of 20 entries. doFinally runs InviteFinallyAction
     * after success, error or disposal, so the finishing step happens on either outcome. The
     * subscription is disposed automatically at ON_DESTROY.
     */
    public final void loadPage(int page) {
        SelfRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/invite/list");
        builder.params = params;
        Single request = builder.request(ListBean.class).observeOn(AndroidSchedulers.mainThread());
        InviteFinallyAction finallyAction = new InviteFinallyAction(this, 1);
        SingleDoFinally withFinally = new SingleDoFinally<>(request, finallyAction);
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, event)).apply(withFinally);
        IToast toast = CentralHub.getService(IToast.class);
        // The handler is given the requested page number along with the parsed ListBean.
        proxy.subscribe(new InviteResponseHandler(this, page), (Consumer<Throwable>) toast::showError);
    }
}
