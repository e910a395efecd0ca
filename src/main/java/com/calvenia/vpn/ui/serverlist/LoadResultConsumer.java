package com.calvenia.vpn.ui.serverlist;

import android.view.View;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Server-list callbacks keyed by kind: 0 a server row tap (select the node, or the VIP dialog for a
 * locked one), 1 the label dialog's callback holder (DialogClickHandler does the work through
 * {@link #target}), 2 a filter tap (show that filter's rows), 3 the end of the one-second hold of
 * the load tip (apply the current state).
 */
public final class LoadResultConsumer implements OnItemClickListener, Consumer<Object> {

    public final Object target;
    public final int kind;

    public LoadResultConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        ServerListActivity activity = (ServerListActivity) target;
        ServerListViewModel model = activity.viewModel;
        if (kind == 0) {
            ServerBean item = (ServerBean) adapter.getData().get(position);
            if (item.node.available == 0) {
                // A locked node needs VIP; the dialog offers the shop.
                model.vipDialogVisible.setValue(true);
                return;
            }
            if (!item.selected) {
                ClashServerManager.getInstance().select(model.selectedLabel.getValue(), item.node);
            }
        } else if (kind == 2) {
            List<ServerListViewModel.FilterBean> old = model.filterBeans.getValue();
            if (old == null || position >= old.size() || old.get(position).checked) {
                return;
            }
            // New FilterBean objects, so the grid diff sees the checked change.
            List<ServerListViewModel.FilterBean> list = new ArrayList<>(old.size());
            for (int i = 0; i < old.size(); i++) {
                ServerListViewModel.FilterBean f = old.get(i);
                list.add(new ServerListViewModel.FilterBean(f.id, f.name, i == position, f.servers));
            }
            model.filterBeans.setValue(list);
            model.serverList.setValue(list.get(position).servers);
        }
    }

    @Override
    public void accept(Object o) {
        ServerListViewModel model = (ServerListViewModel) target;
        model.updateLoadState(ServersManager.getInstance().loadingState, ClashConfigManager.getInstance().status);
    }
}
