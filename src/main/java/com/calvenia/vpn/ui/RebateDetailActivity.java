/*
 * Lists the user's rebate records in a pull-to-refresh list, requesting 20 at a time from the
 * rebate logs endpoint. initViews gives refresh and load-more each their own
 * RebateRefreshListener, builds the row adapter and a spacing decoration, then starts a refresh.
 * loadRebateLogs sends last_id only when given one, observes on the main thread, runs a finally
 * action, and hands the result to a callback holding the same lastId. The request is disposed at
 * ON_DESTROY.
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
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.calvenia.datacenter.repository.AgentRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import callbacks.ToastErrorConsumer;

public class RebateDetailActivity extends BaseActivity {
	public SmartRefreshLayout refreshLayout;
	public RecyclerView recyclerView;
	public BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder> adapter;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_rebate_detail;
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
		refreshLayout.setOnRefreshListener(new RebateRefreshListener(this));
		refreshLayout.setOnLoadMoreListener(new RebateRefreshListener(this));

		adapter = new BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_rebate_detail) {
			@Override
			public final void convert(BaseViewHolder holder, RebateLogsBean.LogBean item) {
				holder.setText(R.id.tv_id, I18nUtil.format(getString(R.string.app_rebate_detail_id), item.getAccount()));
				// Each row gets a new date-only formatter in the app language; the time shows as
				// year, month and day.
				holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
				// Amounts show two decimals, so 12.5 displays as 12.50.
				holder.setText(R.id.tv_pay_amount, I18nUtil.format("%.2f", Double.valueOf(item.getAmount())));
				holder.setText(R.id.tv_rebate_amount, I18nUtil.format("%.2f", Double.valueOf(item.getRebate_amount())));
				// The ratio is multiplied by 100 before formatting, so a ratio of 0.25 becomes 25.
				holder.setText(R.id.tv_ratio, I18nUtil.format(getString(R.string.app_rebate_detail_rebate_ratio), StringUtil.formatNumber((float) (item.getRebate_ratio() * 100f))));
			}
		};

		//设置分割线
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				// A view being removed has no adapter position (-1) and gets no offset.
				int adapterPosition = parent.getChildAdapterPosition(view);
				if (adapterPosition < 0) {
					return;
				}
				int itemCount = state.getItemCount();
				// With three items, positions 0 and 1 get a 10dp gap below them and the last item
				// gets none, so no space trails the list.
				if (adapterPosition + 1 == itemCount) {
					return;
				}
				outRect.bottom = SizeUtils.dp2px(10f);
			}
		});
		recyclerView.setAdapter(adapter);
		// The automatic refresh triggers the refresh listener, so the first page loads without a
		// pull.
		refreshLayout.autoRefresh();
	}

	/**
	 * 获取返利记录
	 */
	public final void loadRebateLogs(Long lastId) {
		AgentRepository.getInstance();
		HashMap map = new HashMap<>();
		// A null lastId omits last_id from the request.
		if (lastId != null) {
			map.put("last_id", lastId);
		}
		// Each request asks for 20 records.
		map.put("num", 20);
		HttpBuilder builder = new HttpBuilder("/api/user/agent/rebateLogs");
		builder.params = map;
		Single on = builder.request(RebateLogsBean.class).observeOn(AndroidSchedulers.mainThread());
		// The finally action runs after success, error or disposal.
		SingleDoFinally doFinally = new SingleDoFinally<>(on, new InviteFinallyAction(this, 2));
		// AutoDispose drops the subscription at ON_DESTROY, so results never reach a destroyed
		// screen.
		SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
				.apply(doFinally);
		// The success callback gets the same lastId that was sent.
		androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback onSuccess = new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(10,
				this, lastId);
		IToast toast = CentralHub.getService(IToast.class);
		// Request errors go to ToastErrorConsumer with the toast service, not to onSuccess.
		proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
	}
}
