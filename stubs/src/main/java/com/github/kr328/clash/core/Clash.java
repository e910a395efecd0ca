// Stand-in for the Clash core of Clash for Android (the native engine and its VPN tunnel), which
// cannot run on the JVM. It keeps what the app's Clash managers need, with a plain API:
//
//   Clash clash = Clash.getInstance();          // or new Clash() for a private one (tests)
//   clash.addLogListener(message -> ...);       // every core log line, as a LogMessage
//   clash.load(yamlText);                       // a Clash profile: "mode", "proxies", "proxy-groups"
//   clash.getProxies(); clash.getGroups();      // what the profile defined, in its order
//   clash.select("Proxy", "HK 01");             // choose a member of a "select" group
//   clash.start(); clash.isRunning(); clash.stop();
//   int ms = clash.delay("HK 01");              // a real TCP connect to the proxy's server:port
//
// start and stop only change the running state (no traffic is carried). load parses the YAML
// with snakeyaml-engine and throws IllegalArgumentException for a profile it cannot use; a
// profile loaded while running takes effect at once. The built-in DIRECT and REJECT may be
// named in groups. delay follows groups to the member they have chosen, and gives -1 when the
// connect fails or times out, or the proxy has no server (DIRECT, REJECT).
package com.github.kr328.clash.core;

import com.github.kr328.clash.core.model.LogMessage;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.exceptions.YamlEngineException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Clash {
    public static final String DIRECT = "DIRECT";
    public static final String REJECT = "REJECT";
    public static final int DEFAULT_DELAY_TIMEOUT_MILLIS = 5000;

    /** A proxy of the profile. server is null and port 0 for DIRECT and REJECT. */
    public static final class Proxy {
        private final String name;
        private final String type;
        private final String server;
        private final int port;
        private volatile int delay = -1;

        Proxy(String name, String type, String server, int port) {
            this.name = name;
            this.type = type;
            this.server = server;
            this.port = port;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getServer() {
            return server;
        }

        public int getPort() {
            return port;
        }

        /** The last delay measured for this proxy in ms, -1 if none or it failed. */
        public int getDelay() {
            return delay;
        }
    }

    /** A proxy group: its members are names of proxies or other groups. */
    public static final class Group {
        private final String name;
        private final String type;
        private final List<String> proxies;
        private volatile String now;

        Group(String name, String type, List<String> proxies) {
            this.name = name;
            this.type = type;
            this.proxies = Collections.unmodifiableList(proxies);
            this.now = proxies.isEmpty() ? null : proxies.get(0);
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<String> getProxies() {
            return proxies;
        }

        /** The member in use: the first one until select changes it; null for an empty group. */
        public String getNow() {
            return now;
        }

        public boolean isSelector() {
            return "select".equalsIgnoreCase(type);
        }
    }

    public interface LogListener {
        void onLog(LogMessage message);
    }

    private static final Clash instance = new Clash();

    private final CopyOnWriteArrayList<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private boolean running;
    private Map<String, Proxy> proxies = builtIns();
    private Map<String, Group> groups = new LinkedHashMap<>();
    private String mode = "rule";

    public static Clash getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        log(LogMessage.Level.Info, "Clash started");
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        log(LogMessage.Level.Info, "Clash stopped");
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Replaces the proxies and groups with those of the YAML profile. Nothing changes if it
     * throws.
     */
    public void load(String yaml) {
        Object root;
        try {
            root = new Load(LoadSettings.builder().build()).loadFromString(yaml);
        } catch (YamlEngineException e) {
            throw new IllegalArgumentException("profile is not valid YAML: " + e.getMessage(), e);
        }
        if (!(root instanceof Map)) {
            throw new IllegalArgumentException("profile must be a YAML mapping");
        }
        Map<?, ?> profile = (Map<?, ?>) root;

        Map<String, Proxy> newProxies = builtIns();
        for (Map<?, ?> entry : listOfMaps(profile.get("proxies"), "proxies")) {
            String name = requireString(entry, "name", "proxy");
            String type = requireString(entry, "type", "proxy " + name);
            String server = requireString(entry, "server", "proxy " + name);
            int port = parsePort(entry.get("port"), name);
            if (newProxies.put(name, new Proxy(name, type, server, port)) != null) {
                throw new IllegalArgumentException("duplicate proxy name: " + name);
            }
        }

        Map<String, Group> newGroups = new LinkedHashMap<>();
        for (Map<?, ?> entry : listOfMaps(profile.get("proxy-groups"), "proxy-groups")) {
            String name = requireString(entry, "name", "proxy group");
            String type = requireString(entry, "type", "proxy group " + name);
            if (newProxies.containsKey(name) || newGroups.containsKey(name)) {
                throw new IllegalArgumentException("duplicate proxy or group name: " + name);
            }
            List<String> members = new ArrayList<>();
            Object list = entry.get("proxies");
            if (list != null) {
                if (!(list instanceof List)) {
                    throw new IllegalArgumentException("proxies of group " + name + " must be a list");
                }
                for (Object member : (List<?>) list) {
                    members.add(String.valueOf(member));
                }
            }
            newGroups.put(name, new Group(name, type, members));
        }
        // Members are checked once every name is known, as a group may name a later group.
        for (Group group : newGroups.values()) {
            for (String member : group.getProxies()) {
                if (!newProxies.containsKey(member) && !newGroups.containsKey(member)) {
                    throw new IllegalArgumentException("group " + group.getName() + " names unknown proxy " + member);
                }
            }
        }

        synchronized (this) {
            proxies = newProxies;
            groups = newGroups;
            mode = profile.get("mode") == null ? "rule" : String.valueOf(profile.get("mode"));
        }
        log(LogMessage.Level.Info, "Profile loaded: " + (newProxies.size() - 2) + " proxies, " + newGroups.size() + " groups");
    }

    /** The profile's mode ("rule", "global" or "direct"); "rule" when it names none. */
    public synchronized String getMode() {
        return mode;
    }

    /** The profile's proxies in order, DIRECT and REJECT first. */
    public synchronized List<Proxy> getProxies() {
        return new ArrayList<>(proxies.values());
    }

    public synchronized List<Group> getGroups() {
        return new ArrayList<>(groups.values());
    }

    public synchronized Proxy getProxy(String name) {
        return proxies.get(name);
    }

    public synchronized Group getGroup(String name) {
        return groups.get(name);
    }

    /**
     * Makes proxy the chosen member of group. Returns false, changing nothing, when the group is
     * unknown or not a "select" group, or proxy is not one of its members.
     */
    public boolean select(String group, String proxy) {
        Group target;
        synchronized (this) {
            target = groups.get(group);
        }
        if (target == null || !target.isSelector() || !target.getProxies().contains(proxy)) {
            return false;
        }
        target.now = proxy;
        log(LogMessage.Level.Info, "Group " + group + " selected " + proxy);
        return true;
    }

    public int delay(String name) {
        return delay(name, DEFAULT_DELAY_TIMEOUT_MILLIS);
    }

    /**
     * Times a TCP connect to the server of the named proxy, or of the member a named group has
     * chosen, in ms. Returns -1 if the name is unknown, the proxy has no server, or the connect
     * fails within timeoutMillis. Blocks, so call it off the main thread.
     */
    public int delay(String name, int timeoutMillis) {
        Proxy proxy = resolve(name);
        if (proxy == null || proxy.getServer() == null) {
            return -1;
        }
        int result;
        long begin = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(proxy.getServer(), proxy.getPort()), timeoutMillis);
            result = (int) Math.max(1, (System.nanoTime() - begin) / 1_000_000L);
        } catch (IOException | IllegalArgumentException e) {
            result = -1;
            log(LogMessage.Level.Warning, "Delay test of " + proxy.getName() + " failed: " + e.getMessage());
        }
        proxy.delay = result;
        return result;
    }

    public void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    /** Follows groups to the proxy they have chosen; a loop of groups gives null. */
    private synchronized Proxy resolve(String name) {
        Set<String> seen = new HashSet<>();
        String current = name;
        while (current != null && seen.add(current)) {
            Proxy proxy = proxies.get(current);
            if (proxy != null) {
                return proxy;
            }
            Group group = groups.get(current);
            current = group == null ? null : group.getNow();
        }
        return null;
    }

    private void log(LogMessage.Level level, String message) {
        LogMessage logMessage = new LogMessage(level, message, new Date());
        for (LogListener listener : logListeners) {
            listener.onLog(logMessage);
        }
    }

    private static Map<String, Proxy> builtIns() {
        Map<String, Proxy> map = new LinkedHashMap<>();
        map.put(DIRECT, new Proxy(DIRECT, "Direct", null, 0));
        map.put(REJECT, new Proxy(REJECT, "Reject", null, 0));
        return map;
    }

    /** A missing key is an empty list. */
    private static List<Map<?, ?>> listOfMaps(Object value, String key) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (value == null) {
            return result;
        }
        if (!(value instanceof List)) {
            throw new IllegalArgumentException(key + " must be a list");
        }
        for (Object item : (List<?>) value) {
            if (!(item instanceof Map)) {
                throw new IllegalArgumentException("every entry of " + key + " must be a mapping");
            }
            result.add((Map<?, ?>) item);
        }
        return result;
    }

    private static String requireString(Map<?, ?> entry, String key, String what) {
        Object value = entry.get(key);
        if (value == null || String.valueOf(value).isEmpty()) {
            throw new IllegalArgumentException(what + " has no " + key);
        }
        return String.valueOf(value);
    }

    private static int parsePort(Object value, String proxy) {
        int port;
        try {
            port = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("proxy " + proxy + " has no valid port: " + value);
        }
        return port;
    }
}
