package com.calvenia.vpn.manager.clash;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.github.kr328.clash.core.Clash;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures the servers' latency through the Clash core (a timed connect to each server) and
 * keeps the last result per node. Listeners hear each result and the end of a test run on the
 * main thread.
 */
public final class ClashNetManager {
    /** A result younger than this is not measured again by testLatency. */
    public static final long MAX_AGE_MS = 5 * 60 * 1000L;

    public interface Listener {
        /** latency in ms, or a negative value when the test failed. */
        void onLatencyUpdated(String nodeId, Long latency);

        void onLatencyTestFinished(int total, int succeedCount);
    }

    public static ClashNetManager instance;

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    public final Map<String, Long> latencies = new ConcurrentHashMap<>();
    public final Map<String, Long> testedAt = new ConcurrentHashMap<>();
    public volatile boolean testing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ClashNetManager getInstance() {
        if (instance == null) {
            instance = new ClashNetManager();
        }
        return instance;
    }

    /** The last result for the node, null when it was never measured. */
    public Long getLatency(String nodeId) {
        return nodeId == null ? null : latencies.get(nodeId);
    }

    /** Measures the nodes without a recent result. */
    public void testLatency() {
        test(false);
    }

    /** Measures every node again. */
    public void testAllDelay() {
        test(true);
    }

    private void test(boolean all) {
        if (testing || !ClashConfigManager.getInstance().ensureLoaded()) {
            return;
        }
        List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodes =
                ClashServerManager.getInstance().allNodes();
        long now = SystemClock.elapsedRealtime();
        if (!all) {
            nodes.removeIf(node -> {
                Long at = testedAt.get(node.id);
                return at != null && now - at < MAX_AGE_MS;
            });
        }
        if (nodes.isEmpty()) {
            return;
        }
        testing = true;
        // Every row shows "testing" (-2) until its own result arrives.
        for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : nodes) {
            for (Listener listener : listeners) {
                listener.onLatencyUpdated(node.id, -2L);
            }
        }
        int total = nodes.size();
        AtomicInteger done = new AtomicInteger();
        AtomicInteger succeeded = new AtomicInteger();
        for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : nodes) {
            Schedulers.io().scheduleDirect(() -> {
                long latency = Clash.getInstance().delay(node.id);
                latencies.put(node.id, latency);
                testedAt.put(node.id, SystemClock.elapsedRealtime());
                if (latency >= 0) {
                    succeeded.incrementAndGet();
                }
                boolean last = done.incrementAndGet() == total;
                handler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onLatencyUpdated(node.id, latency);
                    }
                    if (last) {
                        testing = false;
                        for (Listener listener : listeners) {
                            listener.onLatencyTestFinished(total, succeeded.get());
                        }
                    }
                });
            });
        }
    }
}
