/*
 * Converts each server list from ServersProxy into AppServersBean and publishes it by replacing
 * one volatile reference, then has ClashConfigManager rebuild its profile and posts
 * onServersUpdated. The user's choice lives as a label id and a node id in the "app" MMKV store.
 * It is resolved against the current list on every getSelected call, so a choice that vanished
 * from a new list falls back without any cleanup. select writes those ids before asking
 * ClashConfigManager to point the Proxy group at them.
 */
package com.calvenia.vpn.manager.clash;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server list as the app shows it (labels, their filters, their nodes), built from the
 * server's list whenever ServersProxy loads one, and the server the user chose (kept across
 * restarts). A new list also rebuilds the Clash profile. Listeners hear on the main thread.
 */
public final class ClashServerManager implements ServersProxy.Listener {
    public static final String KEY_SELECTED_LABEL = "clash_selected_label";
    public static final String KEY_SELECTED_NODE = "clash_selected_node";

    public interface Listener {
        void onServersUpdated();

        default void onSelectedServerChanged() {
        }

        default void onServersFailed() {
        }
    }

    public static ClashServerManager instance;

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced whole, never edited in place; getSelected copies it to a local once, so both of its
     * passes walk the same list even if a load swaps it meanwhile.
     */
    private volatile AppServersBean appServers = new AppServersBean();

    public ClashServerManager() {
        ServersProxy proxy = ServersProxy.getInstance();
        proxy.listeners.add(this);
        // A list ServersProxy already holds is converted here, so the manager starts filled
        // instead of staying empty until the next load.
        if (proxy.servers != null) {
            appServers = AppServersBean.from(proxy.servers);
        }
    }

    public static ClashServerManager getInstance() {
        if (instance == null) {
            instance = new ClashServerManager();
        }
        return instance;
    }

    /** Never null; empty until a list has loaded. */
    public AppServersBean getAppServers() {
        return appServers;
    }

    /**
     * The chosen label and node. Without a choice still listed and available to the account, the first available node of
     * the first label; null when nothing is listed.
     */
    public Pair<AppServersBean.LabelBean, AppServersBean.LabelBean.FilterBean.NodeBean> getSelected() {
        MMKV store = MMKV.mmkvWithID("app");
        String labelId = store.getString(KEY_SELECTED_LABEL, null);
        String nodeId = store.getString(KEY_SELECTED_NODE, null);
        AppServersBean servers = appServers;
        // First pass: with a saved label only that label is searched, and with none saved every
        // label is. The node must match the saved id and be available, so a null saved node id
        // makes this pass find nothing.
        for (AppServersBean.LabelBean label : servers.labels) {
            if (labelId != null && !labelId.equals(label.id)) {
                continue;
            }
            for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
                for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                    if (nodeId != null && nodeId.equals(node.id) && node.available != 0) {
                        return new Pair<>(label, node);
                    }
                }
            }
        }
        // Fallback in list order: the first available node anywhere. Example: saved label "us" and
        // node "n3", now marked available 0, with labels [jp, us], returns jp's first available
        // node with label jp if jp has one. When every node has available 0 the result is null
        // even though servers are listed.
        for (AppServersBean.LabelBean label : servers.labels) {
            for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
                for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                    if (node.available != 0) {
                        return new Pair<>(label, node);
                    }
                }
            }
        }
        return null;
    }

    /** Makes node the chosen server; a running VPN switches to it at once. */
    public void select(AppServersBean.LabelBean label, AppServersBean.LabelBean.FilterBean.NodeBean node) {
        if (node == null) {
            return;
        }
        // The ids are written before applySelection, which reads them back through getSelected.
        MMKV store = MMKV.mmkvWithID("app");
        store.putString(KEY_SELECTED_LABEL, label == null ? null : label.id);
        store.putString(KEY_SELECTED_NODE, node.id);
        // Has effect only while ClashConfigManager's status is 0; otherwise the saved ids are
        // applied by applySelection after the next successful load.
        ClashConfigManager.getInstance().applySelection();
        // Posted, so listeners run on the main thread after this call returns, whatever thread
        // select ran on.
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onSelectedServerChanged();
            }
        });
    }

    /** All nodes of every label, each once. */
    public List<AppServersBean.LabelBean.FilterBean.NodeBean> allNodes() {
        List<AppServersBean.LabelBean.FilterBean.NodeBean> nodes = new ArrayList<>();
        // Ids seen so far. The first node with a given id wins, so a node listed under two labels
        // or filters is returned once, as its first occurrence. contains is a linear scan, so the
        // cost grows with the square of the node count.
        List<String> seen = new ArrayList<>();
        for (AppServersBean.LabelBean label : appServers.labels) {
            for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
                for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                    if (!seen.contains(node.id)) {
                        seen.add(node.id);
                        nodes.add(node);
                    }
                }
            }
        }
        return nodes;
    }

    @Override
    public void onServersLoaded(ServersBean servers, boolean notify) {
        // The list is swapped before rebuild, which reads it through allNodes. rebuild leaves a
        // running core's profile as it is, so while the core runs the new list changes the screens
        // but not the loaded profile.
        appServers = AppServersBean.from(servers);
        ClashConfigManager.getInstance().rebuild();
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onServersUpdated();
            }
        });
    }

    /**
     * The server list in the shape the screens use. Labels group servers (by region or use); a
     * label's filters narrow its nodes; node ids are also the proxy names in the Clash profile.
     */
    public static final class AppServersBean {
        public List<LabelBean> labels = new ArrayList<>();

        static AppServersBean from(ServersBean bean) {
            AppServersBean result = new AppServersBean();
            // No list or no labels gives an empty result rather than null; null filters or node
            // lists inside are skipped the same way, leaving empty lists.
            if (bean == null || bean.labels == null) {
                return result;
            }
            for (ServersBean.LabelBean source : bean.labels) {
                LabelBean label = new LabelBean();
                label.id = source.code;
                // An empty or null name falls back to the label's code, which is also its id.
                label.name = TextUtils.isEmpty(source.name) ? source.code : source.name;
                label.iconUrl = source.icon;
                if (source.filters != null) {
                    for (ServersBean.LabelBean.FilterBean sourceFilter : source.filters) {
                        LabelBean.FilterBean filter = new LabelBean.FilterBean();
                        filter.id = sourceFilter.id;
                        filter.name = sourceFilter.name;
                        if (sourceFilter.nodes != null) {
                            for (ServersBean.LabelBean.FilterBean.NodeBean sourceNode : sourceFilter.nodes) {
                                LabelBean.FilterBean.NodeBean node = new LabelBean.FilterBean.NodeBean();
                                // Kept as is because ClashConfigManager uses it as the proxy name
                                // and the Proxy group selects by it.
                                node.id = sourceNode.id;
                                node.name = sourceNode.name;
                                node.flagUrl = sourceNode.flag;
                                node.countryCode = sourceNode.country_code;
                                // Copied unchanged; getSelected skips nodes where it is 0.
                                node.available = sourceNode.available;
                                node.type = sourceNode.type;
                                node.server = sourceNode.server;
                                node.port = sourceNode.port;
                                node.cipher = sourceNode.cipher;
                                node.password = sourceNode.password;
                                filter.nodes.add(node);
                            }
                        }
                        label.filters.add(filter);
                    }
                }
                result.labels.add(label);
            }
            return result;
        }

        public static final class LabelBean {
            public String id;
            public String name;
            public String iconUrl;
            /** A built-in icon, used when there is no icon URL. */
            public Integer iconRes;
            public List<FilterBean> filters = new ArrayList<>();

            public static final class FilterBean {
                public long id;
                public String name;
                public List<NodeBean> nodes = new ArrayList<>();

                public static final class NodeBean {
                    public String id;
                    public String name;
                    public String flagUrl;
                    public String countryCode;
                    /** 0 when the server is down or full. */
                    public int available;
                    public String type;
                    public String server;
                    public int port;
                    public String cipher;
                    public String password;
                }
            }
        }
    }
}
