/*
 * Shows the card-key exchange records in a pull-to-refresh list, one card per record.
 * onViewCreated wires the refresh header and footer, the adapter and the card spacing. It then
 * calls autoRefresh, so the first load starts as soon as the view exists. Refreshes and row taps
 * are both handled by CardKeyOrderCallbacks, told apart by the second constructor argument: 0 for
 * refresh and 1 for item click.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.fragment.BaseFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CardKeyOrderFragment extends BaseFragment {
    public BaseQuickAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public boolean loaded;
    public Disposable request;

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_order_card_key;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_order);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(new CardKeyOrderCallbacks(this, 0));
        adapter = new ExchangeLogAdapter(R.layout.app_item_order_card_key, 0);
        adapter.setOnItemClickListener(new CardKeyOrderCallbacks(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new ExchangeLogItemDecoration(this));
        // autoRefresh shows the header and fires the refresh listener, so the first load takes the
        // same path as a manual pull.
        refreshLayout.autoRefresh();
    }

    static class ExchangeLogAdapter extends BaseQuickAdapter<ExchangeLogsBean.LogBean, BaseViewHolder> {

        public ExchangeLogAdapter(int layoutResId, int flags) {
            super(layoutResId);
        }

        @Override
        public final void convert(BaseViewHolder holder, ExchangeLogsBean.LogBean bean) {
            holder.setText(R.id.tv_name, bean.getPlan().getName());
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                    .format(new Date(bean.getCreate_time()));
            holder.setText(R.id.tv_time, time);
            String status = bean.getStatus();
            // Only the status "carried" gets its own label; every other value, null included,
            // shows as exchanged.
            if ("carried".equals(status)) {
                holder.setText(R.id.tv_status, R.string.app_order_status_carried);
            } else {
                holder.setText(R.id.tv_status, R.string.app_order_card_key_status_exchanged);
            }
        }
    }

    /**
     * Spaces the exchange record cards: 16dp at the sides, 12dp above the first card and 10dp
     * between cards.
     */
    static class ExchangeLogItemDecoration extends RecyclerView.ItemDecoration {
        public final CardKeyOrderFragment fragment;

        public ExchangeLogItemDecoration(CardKeyOrderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Offsets are in pixels, so each dp value is scaled by density and truncated by the
            // int cast. At density 2.75, 16dp gives 44px, 12dp gives 33px and 10dp gives 27px
            // (27.5 truncated).
            float density = parent.getResources().getDisplayMetrics().density;
            // The adapter position, not the layout position, decides which card counts as first or
            // last.
            int position = parent.getChildAdapterPosition(view);
            outRect.left = (int) (16 * density);
            outRect.right = (int) (16 * density);
            outRect.top = (int) ((position == 0 ? 12 : 10) * density);
            // The last card keeps a gap above the bottom edge.
            outRect.bottom = position == state.getItemCount() - 1 ? (int) (12 * density) : 0;
        }
    }
}
