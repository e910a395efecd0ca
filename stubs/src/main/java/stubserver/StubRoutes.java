package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * The stub server's endpoints, grouped as the app calls them.
 */
public class StubRoutes {
    public static void register(StubServer server) {
        StubState state = server.state;
        // Config: the server config address, the API and test configs.
        server.route("/config", request -> state.serverConfig());
        server.route("/api/base/config", request -> state.apiConfig);
        server.route("/api/base/test/config", request -> state.testConfig);
        server.route("/pages/agreement.html", request -> page("User agreement"));
        server.route("/pages/privacy.html", request -> page("Privacy policy"));
        // Each part of the app has its own group of endpoints.
        AccountRoutes.register(server);
        HomeRoutes.register(server);
        MineRoutes.register(server);
        ShopRoutes.register(server);
        WalletRoutes.register(server);
        UpgradeRoutes.register(server);
    }

    private static StubServer.RawResponse page(String title) {
        String html = "<html><body><h1>" + title + "</h1></body></html>";
        return new StubServer.RawResponse("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
