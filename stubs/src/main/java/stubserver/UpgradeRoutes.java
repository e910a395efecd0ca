package stubserver;

/** The stub server's endpoints for app upgrades: the latest version and its APK. */
public class UpgradeRoutes {
    public static void register(StubServer server) {
    }
}
