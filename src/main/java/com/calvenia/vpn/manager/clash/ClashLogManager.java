package com.calvenia.vpn.manager.clash;

import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.core.model.LogMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the latest Clash log lines (the core's and the Clash modules') for the log screen, and
 * tells listeners about each new line (on the logging thread).
 */
public final class ClashLogManager {
    public static final int MAX_LINES = 500;

    public interface Listener {
        void onLog(LogMessage message);
    }

    public static ClashLogManager instance;

    public final LinkedList<LogMessage> messages = new LinkedList<>();
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public ClashLogManager() {
        Clash.getInstance().addLogListener(this::add);
    }

    public static ClashLogManager getInstance() {
        if (instance == null) {
            instance = new ClashLogManager();
        }
        return instance;
    }

    public void add(LogMessage message) {
        synchronized (messages) {
            messages.add(message);
            while (messages.size() > MAX_LINES) {
                messages.removeFirst();
            }
        }
        for (Listener listener : listeners) {
            listener.onLog(message);
        }
    }

    /** A copy of the kept lines, oldest first. */
    public List<LogMessage> snapshot() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
