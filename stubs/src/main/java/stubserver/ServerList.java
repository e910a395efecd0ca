package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server list's state (/api/hall/servers): labels of filters of nodes. A VIP node is
 * available only to a user with VIP: plan time left ({@link StubState#hasTime}), or a test's call.
 * Nodes listen on loopback: port 0 stands for this server's own port, which accepts a connect, so
 * the app's latency test succeeds.
 */
public class ServerList {
    public static class Node {
        public String id;
        public String name;
        public String countryCode;
        public String type = "ss";
        public boolean vip;
        public int port;

        public Node(String id, String name, String countryCode, boolean vip) {
            this.id = id;
            this.name = name;
            this.countryCode = countryCode;
            this.vip = vip;
        }
    }

    public static class Filter {
        public long id;
        public String name;
        public List<Node> nodes;

        public Filter(long id, String name, Node... nodes) {
            this.id = id;
            this.name = name;
            this.nodes = new ArrayList<>(Arrays.asList(nodes));
        }
    }

    public static class Label {
        public String code;
        public String name;
        public List<Filter> filters;

        public Label(String code, String name, Filter... filters) {
            this.code = code;
            this.name = name;
            this.filters = new ArrayList<>(Arrays.asList(filters));
        }
    }

    public final List<Label> labels = new ArrayList<>();
    /** Ids of the users given VIP without a plan; only a test's own call adds one. */
    public final Set<Long> vipUsers = new HashSet<>();
    private final StubState state;

    public ServerList(StubState state) {
        this.state = state;
        Node auto = new Node("auto", "Auto", null, false);
        auto.type = "url-test";
        Node hk = new Node("hk1", "Hong Kong 01", "HK", false);
        Node jp = new Node("jp1", "Japan 01", "JP", true);
        Node us = new Node("us1", "US Stream", "US", true);
        labels.add(new Label("standard", "Standard", new Filter(1, "All", auto, hk, jp), new Filter(2, "Asia", hk, jp)));
        labels.add(new Label("stream", "Streaming", new Filter(1, "All", us)));
    }

    /** The list as a user sees it (userId null: signed out); ownPort is this server's port. */
    public Map<String, Object> answer(Long userId, int ownPort) {
        boolean vip = userId != null && (vipUsers.contains(userId) || state.hasTime(userId));
        List<Object> labelList = new ArrayList<>();
        for (Label label : labels) {
            List<Object> filters = new ArrayList<>();
            for (Filter filter : label.filters) {
                List<Object> nodes = new ArrayList<>();
                for (Node node : filter.nodes) {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("id", node.id);
                    n.put("name", node.name);
                    n.put("country_code", node.countryCode);
                    n.put("available", node.vip && !vip ? 0 : 1);
                    n.put("type", node.type);
                    n.put("server", "127.0.0.1");
                    n.put("port", node.port == 0 ? ownPort : node.port);
                    n.put("cipher", "aes-128-gcm");
                    n.put("password", node.id);
                    nodes.add(n);
                }
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("id", filter.id);
                f.put("name", filter.name);
                f.put("nodes", nodes);
                filters.add(f);
            }
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("code", label.code);
            l.put("name", label.name);
            l.put("filters", filters);
            labelList.add(l);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("labels", labelList);
        return data;
    }
}
