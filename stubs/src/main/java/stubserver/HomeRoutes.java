package stubserver;

/** The stub server's endpoints for the Home tab: servers, labels, the Clash profile, notices, banners, the lottery. */
public class HomeRoutes {
    public static void register(StubServer server) {
    }
}
