package com.calvenia.vpn.ui.order;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.uikit.fragment.BaseFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;

import io.reactivex.disposables.Disposable;

/**
 * Lists card-key exchange records in a pull-to-refresh list.
 */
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
        // Both CardKeyOrderCallbacks instances differ only by the second argument: 0 for the
        // refresh listener, 1 for item clicks.
        refreshLayout.setOnRefreshListener(new CardKeyOrderCallbacks(this, 0));
        adapter = new CardKeyOrderFragment$1(R.layout.app_item_order_card_key, 0);
        adapter.setOnItemClickListener(new CardKeyOrderCallbacks(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new CardKeyOrderFragment$2(this));
        // Runs last, once the header, footer, listeners and adapter are all in place.
        refreshLayout.autoRefresh();
    }
}
