package com.calvenia.vpn.manager.clash;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpBuilderMapper;
import com.calvenia.datacenter.repository.DispatchCallback;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.main.HomeFragment;
import com.github.kr328.clash.core.Clash;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the server list into a Clash profile and loads it into the core: every node becomes a
 * proxy named by its id, all of them members of the "Proxy" select group, which follows the
 * chosen server. status: 0 loaded, 1 not loaded yet (no servers), 2 the profile failed to load.
 * Listeners hear status changes on the main thread.
 */
public final class ClashConfigManager {
    public static final String GROUP = "Proxy";

    public interface Listener {
        void onStatusChanged(int status);
    }

    /** A listener that ignores everything; override what you need. */
    public static class DefaultListener implements Listener {
        @Override
        public void onStatusChanged(int status) {
        }
    }

    public static ClashConfigManager instance;

    public volatile int status = 1;
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ClashConfigManager getInstance() {
        if (instance == null) {
            instance = new ClashConfigManager();
            instance.rebuild();
        }
        return instance;
    }

    /** Rebuilds and loads the profile from the current server list. */
    public synchronized void rebuild() {
        // A running core keeps the server's profile it started with.
        if (Clash.getInstance().isRunning()) {
            return;
        }
        List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodes =
                ClashServerManager.getInstance().allNodes();
        if (nodes.isEmpty()) {
            setStatus(1);
            return;
        }
        try {
            Clash.getInstance().load(profile(nodes));
            setStatus(0);
            applySelection();
        } catch (IllegalArgumentException e) {
            setStatus(2);
        }
    }

    /** True when a profile is loaded, loading it first if servers have come in since. */
    public synchronized boolean ensureLoaded() {
        if (status != 0) {
            rebuild();
        }
        return status == 0;
    }

    /**
     * Fetches the server's profile for the proxy mode and route in use, saves it, checks that it
     * holds its rules and loads it into the core with the chosen server. Blocks: call it off the
     * main thread.
     */
    public synchronized void loadProfile() throws Exception {
        HttpBuilder builder = new HttpBuilder("/api/hall/clash/profile");
        builder.prepare();
        Map<String, Object> params = new HashMap<>();
        params.put("mode", HomeFragment.getProxyMode(Utils.getApp()));
        params.put("route", VPNRepository.getRouteMode());
        Single<retrofit2.Response<?>> response = builder.api().post(null, builder.headers, params, builder.getUrl())
                .onErrorResumeNext(new HttpBuilderMapper(builder, 0));
        String yaml = builder.readBody(response.blockingGet());
        File file = new File(Utils.getApp().getFilesDir(), "profile.yaml");
        try (OutputStream out = FileStreamCompat.openOutputStream(file)) {
            out.write(yaml.getBytes(StandardCharsets.UTF_8));
        }
        Single<Boolean> hasRules = Single.create(new DispatchCallback(file.getPath(), 10));
        if (!hasRules.blockingGet()) {
            throw builder.formatError(null);
        }
        Clash.getInstance().load(yaml);
        setStatus(0);
        applySelection();
    }

    /** Points the "Proxy" group at the chosen server. */
    public void applySelection() {
        Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> selected =
                ClashServerManager.getInstance().getSelected();
        if (selected != null && selected.second != null && status == 0) {
            Clash.getInstance().select(GROUP, selected.second.id);
        }
    }

    /** The profile as JSON, which is valid YAML. */
    static String profile(List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodes) {
        List<Map<String, Object>> proxies = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : nodes) {
            Map<String, Object> proxy = new LinkedHashMap<>();
            proxy.put("name", node.id);
            proxy.put("type", node.type == null ? "ss" : node.type);
            proxy.put("server", node.server);
            proxy.put("port", node.port);
            if (node.cipher != null) {
                proxy.put("cipher", node.cipher);
            }
            if (node.password != null) {
                proxy.put("password", node.password);
            }
            proxies.add(proxy);
            names.add(node.id);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("name", GROUP);
        group.put("type", "select");
        group.put("proxies", names);
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(group);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("proxies", proxies);
        root.put("proxy-groups", groups);
        List<String> rules = new ArrayList<>();
        rules.add("MATCH," + GROUP);
        root.put("rules", rules);
        return new Gson().toJson(root);
    }

    private void setStatus(int value) {
        if (status == value) {
            return;
        }
        status = value;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onStatusChanged(value);
            }
        });
    }
}
