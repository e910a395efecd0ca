package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stub server's endpoints for the Home tab: servers, labels, the Clash profile, notices, banners, the lottery. */
public class HomeRoutes {
    public static void register(StubServer server) {
        // /api/hall/servers: labels, filters, nodes (state in StubState.serverList).
        ServerListRoutes.register(server);
        StubState state = server.state;
        HomeState home = state.home;
        server.route("/api/hall/notices", request -> Map.of("notices", home.notices));
        server.route("/api/hall/bannersV2", request -> Map.of("banners", home.banners));
        server.route("/api/user/passport/h5/credentials",
                request -> Map.of("credentials", home.credentialsOf(state.accounts.current(request).id)));
        server.route("/api/hall/activity/lottery/desc", request -> Map.of("desc", home.lotteryRule));
        server.route("/api/hall/activity/lottery/start",
                request -> Map.of("desc", home.draw(state.accounts.current(request).id)));
        // The profile holds the nodes the user's list shows available, each once.
        server.route("/api/hall/clash/profile", request -> {
            String token = request.header("X-Token");
            Map<String, Object> list = state.serverList.answer(token == null ? null : state.accounts.sessions.get(token), server.port());
            List<Map<String, Object>> nodes = new ArrayList<>();
            Set<Object> seen = new LinkedHashSet<>();
            for (Object label : (List<?>) list.get("labels")) {
                for (Object filter : (List<?>) ((Map<?, ?>) label).get("filters")) {
                    for (Object node : (List<?>) ((Map<?, ?>) filter).get("nodes")) {
                        Map<String, Object> n = (Map<String, Object>) node;
                        if (Integer.valueOf(1).equals(n.get("available")) && seen.add(n.get("id"))) {
                            nodes.add(n);
                        }
                    }
                }
            }
            String route = request.param("route");
            String yaml = home.profile(nodes, "global".equals(request.param("mode")) ? "global" : "rule",
                    route == null ? 0 : Integer.parseInt(route));
            return new StubServer.RawResponse("text/yaml; charset=utf-8", yaml.getBytes(StandardCharsets.UTF_8));
        });
    }
}
