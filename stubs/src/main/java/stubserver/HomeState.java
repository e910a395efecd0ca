package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Home tab's state: notices, banners, the H5 credentials of each user, the lottery, and the
 * Clash profile the server makes for a user's mode and route from the server list.
 */
public class HomeState {
    public final List<Map<String, Object>> notices = new ArrayList<>();
    public final List<Map<String, Object>> banners = new ArrayList<>();
    public final Map<Long, String> credentials = new HashMap<>();
    public boolean lotteryOpen = true;
    public String lotteryRule = "One draw per account while the event runs.";
    public final List<String> prizes = new ArrayList<>(List.of("3 days of VIP", "1 GB of traffic"));
    public final Set<Long> drawn = new HashSet<>();
    /** False serves a profile without its rules (a broken profile). */
    public boolean profileRules = true;
    /** The mode and route of the last profile served. */
    public String lastMode;
    public int lastRoute = -1;

    public HomeState() {
        notice(1, "Welcome", "<p>Thanks for using the app.</p>", false);
        notice(2, "Maintenance tonight", "<p>Servers restart at 02:00.</p>", true);
        banner(Map.of("jump_path", "shop"), null);
        banner(Map.of("jump_path", "invite"), null);
        banner(null, Map.of("jump_type", 0, "need_login", true, "jump_path", "https://example.org/h5/event"));
    }

    public void notice(long id, String title, String content, boolean popup) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", id);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("notify_time", System.currentTimeMillis());
        notice.put("is_popup", popup);
        notices.add(notice);
    }

    public void banner(Map<String, Object> app, Map<String, Object> browser) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("image", "");
        banner.put("app", app);
        banner.put("browser", browser);
        banners.add(banner);
    }

    public String credentialsOf(long userId) {
        return credentials.computeIfAbsent(userId, id -> UUID.randomUUID().toString());
    }

    /** A draw: 108 outside the event, 109 after the user's draw, else a prize. */
    public String draw(long userId) throws StubServer.ApiError {
        if (!lotteryOpen) {
            throw new StubServer.ApiError(108, "The lottery is not running");
        }
        if (!drawn.add(userId)) {
            throw new StubServer.ApiError(109, "You have already drawn");
        }
        return prizes.get((int) (userId % prizes.size()));
    }

    /**
     * The Clash profile: a proxy for each node the user may use (on loopback), a "Proxy" select
     * group of them, the mode, and rules for the route (0 out: abroad through the proxy, else in).
     */
    public String profile(List<Map<String, Object>> nodes, String mode, int route) {
        lastMode = mode;
        lastRoute = route;
        StringBuilder yaml = new StringBuilder("mode: ").append(mode).append("\nproxies:\n");
        StringBuilder group = new StringBuilder();
        for (Map<String, Object> node : nodes) {
            yaml.append("  - {name: ").append(node.get("id")).append(", type: ").append(node.get("type"))
                    .append(", server: ").append(node.get("server")).append(", port: ").append(node.get("port"))
                    .append(", cipher: ").append(node.get("cipher")).append(", password: ").append(node.get("password")).append("}\n");
            group.append(group.length() == 0 ? "" : ", ").append(node.get("id"));
        }
        yaml.append("proxy-groups:\n  - {name: Proxy, type: select, proxies: [").append(group).append("]}\n");
        if (profileRules) {
            yaml.append("rules:\n").append(route == 0 ? "  - GEOIP,CN,DIRECT\n  - MATCH,Proxy\n" : "  - GEOIP,CN,Proxy\n  - MATCH,DIRECT\n");
        }
        return yaml.toString();
    }
}
