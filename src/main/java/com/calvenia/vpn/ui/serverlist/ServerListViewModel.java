/*
 * Holds the state behind the server list screen and publishes it through LiveData fields that the
 * screen observes. Creating it starts a server load and a latency test, builds the list once, then
 * registers with the event bus and three managers; onCleared removes exactly those four
 * registrations. updateLoadState turns the servers loading state and the config status into
 * loadStatus and the tip fields, holding some results back until a loading tip has been up for a
 * second. refreshServers picks a label and a filter and builds one FilterBean per filter with a
 * ServerBean per node, onLatencyUpdated patches single entries of those lists in place, and
 * onLatencyTestFinished may raise autoRefreshPending. All LiveData writes use setValue, so these
 * methods must run on the main thread.
 */
package com.calvenia.vpn.ui.serverlist;

import callbacks.ToastErrorConsumer;

import android.os.SystemClock;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.lifecycle.ToastViewModel;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListViewModel extends ToastViewModel
        implements ClashServerManager.Listener, ClashNetManager.Listener
{

    /**
     * Source-only marker on loadStatus with no members; it constrains nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Set only by updateLoadState: 0 after type 1, 2, 3 or 4 after type 2 depending on status, and
     * 1 for any other type.
     */
    @State
    public int loadStatus;
    /**
     * elapsedRealtime of the last type 1 state; starts at 0, so before any type 1 the elapsed time
     * is the time since boot and the one-second hold is in practice skipped.
     */
    public long loadStartTime;
    /**
     * Pending deferred result from updateLoadState; every immediate apply disposes it so a stale
     * delayed result cannot overwrite a newer state.
     */
    public Disposable retryDisposable;

    public final MutableLiveData<Boolean> tipVisible = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> tipBackgroundColor = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> retryVisible = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> tipText = new MutableLiveData<>(R.string.app_server_list_tip_loading);
    public final MutableLiveData<Integer> tipTextColor = new MutableLiveData<>(0xFF5699FE);

    public final MutableLiveData<Boolean> multiLabel = new MutableLiveData<>(false);
    public final MutableLiveData<ClashServerManager.AppServersBean.LabelBean> selectedLabel = new MutableLiveData<>(null);

    public final MutableLiveData<Boolean> filterVisible = new MutableLiveData<>(false);
    public final MutableLiveData<List<FilterBean>> filterBeans = new MutableLiveData<>(Collections.emptyList());
    public final MutableLiveData<List<ServerBean>> serverList = new MutableLiveData<>(Collections.emptyList());

    public final MutableLiveData<Boolean> hasLabels = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> vipDialogVisible = new MutableLiveData<>(false);

    /**
     * Only ever set to true in this class; onLatencyTestFinished does nothing while it is already
     * true.
     */
    public final MutableLiveData<Boolean> autoRefreshPending = new MutableLiveData<>(false);

    public ServerListViewModel() {
        ServersManager.getInstance().loadServers(false);
        // The current state is applied once here because the event subscription that reports later
        // changes is registered only further down.
        updateLoadState(ServersManager.getInstance().loadingState, ClashConfigManager.getInstance().status);
        ClashNetManager.getInstance().testLatency();
        refreshServers(true);

        VPNRepository.getInstance().getEventBus().register(this);
        ClashServerManager.getInstance().listeners.add(this);
        // configListener is a field initializer, which Java runs before this constructor body, so
        // it is already non-null when added here.
        ClashConfigManager.getInstance().listeners.add(configListener);
        ClashNetManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onCleared() {
        super.onCleared();

        VPNRepository.getInstance().getEventBus().unregister(this);
        ClashServerManager.getInstance().listeners.remove(this);
        ClashConfigManager.getInstance().listeners.remove(configListener);
        ClashNetManager.getInstance().listeners.remove(this);
    }

    public final ClashConfigManager.Listener configListener = new ClashConfigManager.DefaultListener() {
        @Override
        public final void onStatusChanged(int status) {
            // A config status change is combined with the servers manager's current loading state,
            // so both inputs always reach updateLoadState together.
            final int type = ServersManager.getInstance().loadingState;
            updateLoadState(type, status);
        }
    };

    public final void updateLoadState(int type, int status) {
        // Only a type of 3 or a status of 1 or 2 can be held back; other combinations are applied
        // at once below.
        if (type == 3
                || status == 1
                || status == 2)
        {
            // Keep the loading tip visible for at least one second before applying the new state
            long elapsed = SystemClock.elapsedRealtime() - loadStartTime;
            // The hold only applies within a second of the last type 1. For example, elapsed = 300 hands
            // 1000 - 300 = 700 to Single.timer, and the result is applied through LoadResultConsumer
            // with 3.
            if (elapsed < 1000) {
                // Only one deferred result is held: the old retryDisposable goes through dispose() and
                // is cleared before a new one is stored.
                if (retryDisposable != null) {
                    retryDisposable.dispose();
                    retryDisposable = null;
                }
                Single delay = Single.timer(1000 - elapsed, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
                SingleDoFinally withFinally = new SingleDoFinally<>(delay, new RetryFinallyAction(this));
                // Binding to this ViewModel lets AutoDispose end the timer when the ViewModel's
                // scope ends.
                SingleSubscribeProxy proxy = AutoDispose.autoDisposable(this).apply(withFinally);
                LoadResultConsumer onSuccess = new LoadResultConsumer(this, 3);
                IToast toast = CentralHub.getService(IToast.class);
                Objects.requireNonNull(toast);
                // Timer errors go to a toast consumer instead of being dropped.
                retryDisposable = proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
                // Returning here leaves loadStatus and the tip fields unchanged until the timer
                // fires.
                return;
            }
        }

        if (retryDisposable != null) {
            retryDisposable.dispose();
            retryDisposable = null;
        }

        if (type == 1) {
            loadStartTime = SystemClock.elapsedRealtime();
        }

        // Type 1 hides the tip; type 2 is split by status into 2, 3 or 4, where only 4 shows the
        // failure tip.
        if (type == 1) {
            loadStatus = 0;
            tipVisible.setValue(false);
        } else if (type == 2) {
            if (status == 0) {
                loadStatus = 2;
                tipVisible.setValue(false);
            } else if (status == 1) {
                loadStatus = 3;
                tipVisible.setValue(false);
            } else {
                loadStatus = 4;

                tipVisible.setValue(true);
                tipBackgroundColor.setValue(0xFFFFE1E1);
                loadingVisible.setValue(false);
                retryVisible.setValue(true);

                tipText.setValue(R.string.app_server_list_tip_load_failed);
                tipTextColor.setValue(0xFFFF5757);
            }
        } else {
            // Any type other than 1 or 2 shows the same failure tip as type 2 with an unmatched
            // status, but with loadStatus 1.
            loadStatus = 1;

            tipVisible.setValue(true);
            tipBackgroundColor.setValue(0xFFFFE1E1);
            loadingVisible.setValue(false);
            retryVisible.setValue(true);

            tipText.setValue(R.string.app_server_list_tip_load_failed);
            tipTextColor.setValue(0xFFFF5757);
        }
    }

    @Override
    public final void onServersUpdated() {
        refreshServers(true);
    }

    @Override
    public final void onSelectedServerChanged() {
        refreshServers(true);
    }

    /**
     * With checkSmart the label holding the selected server wins, then the previously shown label;
     * without it the previously shown label wins, then the selected server's label. In both cases
     * the fallbacks are the label with id "none", then the first label. For example, with no
     * selection, no earlier label and labels [a, none, b], "none" is chosen.
     */
    public final void refreshServers(boolean checkSmart) {
        final ClashServerManager.AppServersBean appServers = ClashServerManager.getInstance().getAppServers();
        final Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> best = ClashServerManager.getInstance().getSelected();

        ClashServerManager.AppServersBean.LabelBean selectedServerLabel = null;
        if (checkSmart) {
            if (best != null) {
                selectedServerLabel = best.first;
            } else {
                if (selectedLabel.getValue() != null) {
                    for (ClashServerManager.AppServersBean.LabelBean labelBean : appServers.labels) {
                        if (labelBean.id.equals(selectedLabel.getValue().id)) {
                            selectedServerLabel = labelBean;
                            break;
                        }
                    }
                }
                if (selectedServerLabel == null) {
                    // No labels: lists are emptied and the method returns early, leaving
                    // selectedLabel at its old value.
                    if (appServers.labels.isEmpty()) {
                        multiLabel.setValue(false);
                        filterVisible.setValue(false);
                        serverList.setValue(Collections.emptyList());
                        hasLabels.setValue(false);
                        return;
                    }

                    for (ClashServerManager.AppServersBean.LabelBean labelBean : appServers.labels) {
                        if (labelBean.id.equals("none")) {
                            selectedServerLabel = labelBean;
                            break;
                        }
                    }
                    if (selectedServerLabel == null) {
                        selectedServerLabel = appServers.labels.get(0);
                    }
                }
            }
        } else {
            if (selectedLabel.getValue() != null) {
                for (ClashServerManager.AppServersBean.LabelBean labelBean : appServers.labels) {
                    if (labelBean.id.equals(selectedLabel.getValue().id)) {
                        selectedServerLabel = labelBean;
                        break;
                    }
                }
            }
            if (selectedServerLabel == null) {
                if (best != null) {
                    selectedServerLabel = best.first;
                } else {
                    if (appServers.labels.isEmpty()) {
                        multiLabel.setValue(false);
                        filterVisible.setValue(false);
                        serverList.setValue(Collections.emptyList());
                        hasLabels.setValue(false);
                        return;
                    }

                    for (ClashServerManager.AppServersBean.LabelBean labelBean : appServers.labels) {
                        if (labelBean.id.equals("none")) {
                            selectedServerLabel = labelBean;
                            break;
                        }
                    }
                    if (selectedServerLabel == null) {
                        selectedServerLabel = appServers.labels.get(0);
                    }
                }
            }
        }

        selectedLabel.setValue(selectedServerLabel);

        multiLabel.setValue(appServers.labels.size() > 1);

        int autoIndex = -1, selectedIndex = -1;
        FilterBean checkedFilter = null;
        List<FilterBean> filterBeans = null;

        // The previously checked filter is taken from the last published list, before that list is
        // replaced below.
        for (FilterBean filterBean : this.filterBeans.getValue()) {
            if (filterBean.checked) {
                checkedFilter = filterBean;
                break;
            }
        }

        // selectedServerLabel is non-null here: every path that leaves it null has returned above.
        List<ClashServerManager.AppServersBean.LabelBean.FilterBean> filters = selectedServerLabel.filters;
        filterBeans = new ArrayList<>(filters.size());
        for (int i = 0, m = filters.size(); i < m; i++) {
            ClashServerManager.AppServersBean.LabelBean.FilterBean filter = filters.get(i);
            List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodeList = filter.nodes;

            // The filter with id 1 is the fallback when no previously checked filter is found
            if (filter.id == 1L) {
                // Not followed by a break, so with several filters of id 1 the last one becomes
                // the fallback.
                autoIndex = i;
            }
            boolean filterSelected;
            // Filters are matched by id across rebuilds. For example, a checked filter of id 5 and
            // new filters with ids [1, 5] give selectedIndex 1; with ids [1, 7] nothing matches
            // and index 0 is checked by the fallback below.
            if (selectedIndex == -1 && checkedFilter != null && filter.id == checkedFilter.id) {
                selectedIndex = i;
                filterSelected = true;
            } else {
                filterSelected = false;
            }

            ArrayList<ServerBean> serverBeans = new ArrayList<>(nodeList.size());
            for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : nodeList) {
                Long latency = ClashNetManager.getInstance().getLatency(node.id);
                boolean serverSelected;
                // A node is marked selected when its id equals the selected server's id; the same
                // node can be marked in several filters.
                if (best != null && best.second.id.equals(node.id)) {
                    serverSelected = true;
                } else {
                    serverSelected = false;
                }
                // A node with no measured latency gets -3, the same value onLatencyUpdated uses
                // for a null latency.
                serverBeans.add(new ServerBean(node, latency == null ? -3L : latency, serverSelected));
            }

            filterBeans.add(new FilterBean(filter.id, filter.name, filterSelected, serverBeans));
        }

        // If neither a match nor an id-1 filter exists, no filter is checked and the server list
        // is published empty.
        if (selectedIndex == -1 && autoIndex != -1) {
            filterBeans.get(autoIndex).checked = true;
            selectedIndex = autoIndex;
        }

        this.filterBeans.setValue(filterBeans);

        filterVisible.setValue(filterBeans.size() > 1);

        if (selectedIndex == -1 || filterBeans.get(selectedIndex).servers.isEmpty()) {
            serverList.setValue(Collections.emptyList());
        } else {
            // Publishes the same list object the checked FilterBean holds, which onLatencyUpdated
            // relies on when it swaps that list.
            serverList.setValue(filterBeans.get(selectedIndex).servers);
        }
        hasLabels.setValue(!appServers.labels.isEmpty());
    }

    @Override
    public final void onLatencyUpdated(String nodeId, Long latency) {
        if (latency == null) {
            latency = -3L;
        }
        // The loop continues across filters after a match, since the same node can appear in more
        // than one filter.
        for (FilterBean filterBean : filterBeans.getValue()) {
            List<ServerBean> datas = filterBean.servers;
            for (int i = 0, m = datas.size(); i < m; i++) {
                ServerBean serverBean = datas.get(i);
                if (serverBean.node.id.equals(nodeId)) {
                    if (filterBean.checked) {
                        // For the shown filter a copied list is published, so observers receive a
                        // different instance from the one they already hold; hidden filters are
                        // updated in place.
                        ArrayList<ServerBean> newDatas = new ArrayList<>(datas);
                        newDatas.set(i, new ServerBean(serverBean, latency));
                        filterBean.servers = newDatas;
                        serverList.setValue(newDatas);
                    } else {
                        filterBean.servers.set(i, new ServerBean(serverBean, latency));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onLatencyTestFinished(int total, int succeedCount) {
        Boolean value = autoRefreshPending.getValue();
        if (value == null || !value) {
            // Needs at least 80% success. For example, 8 of 10 gives 0.8 and passes while 7 of 10
            // fails; total 0 with succeedCount 0 gives NaN, which never passes.
            if (succeedCount * 1.0f / total >= 0.8f) {
                long sinceShown = System.currentTimeMillis() - CommonRepository.getInstance().getLastShownTime();
                // Math.abs makes a stored time in the future count the same as one in the past;
                // either way at least 60 000 ms must separate it from now.
                if (Math.abs(sinceShown) >= 1000 * 60) {
                    autoRefreshPending.setValue(true);
                }
            }
        }
    }

    /**
     * Delivered on the main thread, which the setValue calls in updateLoadState require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersLoadingStateChanged(ServersLoadingStateChangedEvent event) {
        updateLoadState(event.state, ClashConfigManager.getInstance().status);
    }

    /**
     * One filter of the selected label with its server entries; checked and servers are mutable
     * because refreshServers and onLatencyUpdated change them after construction.
     */
    public static class FilterBean {
        public final long id;
        public final String name;
        public boolean checked;
        public ArrayList<ServerBean> servers;

        public FilterBean(long id, String name, boolean checked, ArrayList<ServerBean> list) {
            this.id = id;
            this.name = name;
            this.checked = checked;
            servers = list;
        }
    }

}
