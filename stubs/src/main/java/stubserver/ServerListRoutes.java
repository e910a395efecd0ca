package stubserver;

/** The stub server's server-list endpoint; registered from HomeRoutes. */
public class ServerListRoutes {
    public static void register(StubServer server) {
        StubState state = server.state;
        // Signed out or signed in: the token, if any, decides which nodes are locked.
        server.route("/api/hall/servers", request -> {
            String token = request.header("X-Token");
            return state.serverList.answer(token == null ? null : state.accounts.sessions.get(token), server.port());
        });
    }
}
