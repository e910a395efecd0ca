package stubserver;

/** The stub server's endpoints for app upgrades: the latest version and its APK. */
public class UpgradeRoutes {
    public static void register(StubServer server) {
        // The latest version goes out with the server config (StubState.latestAndroid).
        Upgrades upgrades = server.state.upgrades;
        server.route(Upgrades.APK_PATH, request -> {
            if (upgrades.apk == null) {
                throw new StubServer.ApiError(404, "no upgrade offered");
            }
            upgrades.apkRequests++;
            return new StubServer.RawResponse("application/vnd.android.package-archive", upgrades.apk);
        });
    }
}
