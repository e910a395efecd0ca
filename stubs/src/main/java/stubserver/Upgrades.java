package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The upgrade the server offers: the latest version with its release notes, mode and download
 * URLs (put into the server config, where the app's version check reads it), and the APK's bytes.
 */
public class Upgrades {
    public static final String APK_PATH = "/download/app.apk";

    private final StubState state;
    /** The offered version's APK, or null when none is offered. */
    public byte[] apk;
    /** How many times the APK was fetched. */
    public int apkRequests;

    public Upgrades(StubState state) {
        this.state = state;
    }

    /**
     * Offers versionName (an upgrade for the app when it differs from the app's own version
     * name). With no urls the APK is served from this server.
     */
    public void offer(String versionName, String notes, boolean must, boolean openByBrowser, List<String> urls) {
        apk = new byte[64 * 1024];
        new Random(versionName.hashCode()).nextBytes(apk);
        Map<String, Object> android = new LinkedHashMap<>();
        android.put("version_name", versionName);
        android.put("content", notes);
        android.put("must", must);
        android.put("open_by_browser", openByBrowser);
        android.put("download_urls", urls != null ? new ArrayList<>(urls) : Collections.singletonList(state.baseUrl + APK_PATH));
        state.latestAndroid = android;
    }
}
