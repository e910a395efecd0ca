package stubserver;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's state, kept in memory for the life of the server. Each endpoint group reads
 * and changes it; a test may change it directly (the only way to add what a purchase or a
 * licence would need).
 */
public class StubState {
    public static final int CODE_PARAM = 400;
    public static final int CODE_AUTH = 401;
    public static final int CODE_NEED_UPGRADE = 426;
    public static final int CODE_SERVICE_ERROR = 503;
    private static final long DAY = 24L * 3600 * 1000;

    public PrintStream log = System.out;
    /** This server's own address, once started. */
    public String baseUrl;

    /** The API config (/api/base/config): what sign-in, register, shop and wallet allow. */
    public final Map<String, Object> apiConfig = new LinkedHashMap<>();
    /** The test config (/api/base/test/config). */
    public final Map<String, Object> testConfig = new LinkedHashMap<>();
    /** The latest app version offered, or null when the app is current. */
    public Map<String, Object> latestAndroid;
    /** While set, every API request answers with a service error. */
    public boolean serviceDown;
    public final Accounts accounts = new Accounts(this);
    public final Upgrades upgrades = new Upgrades(this);
    /** The server list: labels, filters, nodes, and who has VIP. */
    public final ServerList serverList = new ServerList(this);
    public final ShopState shop = new ShopState(this);
    public final MineState mine = new MineState();
    public final Wallet wallet = new Wallet();
    public final HomeState home = new HomeState();
    /**
     * What each user has, given by redeemed card keys and completed orders alike ({@link #grant}):
     * the end of the plan's time (epoch ms), and the traffic given (bytes).
     */
    public final Map<Long, Long> vipUntil = new HashMap<>();
    public final Map<Long, Long> trafficGiven = new HashMap<>();

    public StubState() {
        apiConfig.put("is_email_register", true);
        apiConfig.put("is_phone_register", true);
        apiConfig.put("is_email_verify", true);
        apiConfig.put("is_phone_verify", true);
        apiConfig.put("is_invite_force", false);
        apiConfig.put("is_account_login", true);
        apiConfig.put("is_guest_register", true);
        apiConfig.put("is_google_login", true);
        apiConfig.put("mail_filter_mode", 0);
        apiConfig.put("mail_filter_list", new ArrayList<String>());
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("time", true);
        shop.put("traffic", true);
        apiConfig.put("shop", shop);
        apiConfig.put("min_withdraw_amount", 10.0);
        apiConfig.put("available_routes", new ArrayList<>(Arrays.asList(0, 1)));
        apiConfig.put("billing_type", 0);
    }

    /**
     * Refuses an API request while the service is down, or while a must-upgrade is offered: then
     * only the configs are answered, which the app needs to reach its own version check.
     */
    public void checkService(String path) throws StubServer.ApiError {
        if (serviceDown) {
            throw new StubServer.ApiError(CODE_SERVICE_ERROR, "service unavailable");
        }
        if (latestAndroid != null && Boolean.TRUE.equals(latestAndroid.get("must")) && !path.endsWith("/config")) {
            throw new StubServer.ApiError(CODE_NEED_UPGRADE, "this version must be upgraded");
        }
    }

    /** Gives a user a plan: a time plan adds its days to the time left, a traffic plan its gigabytes. */
    public void grant(long userId, ShopState.Plan plan) {
        if (plan.shop.equals("traffic")) {
            trafficGiven.merge(userId, (long) plan.amount << 30, Long::sum);
        } else {
            long from = Math.max(System.currentTimeMillis(), vipUntil.getOrDefault(userId, 0L));
            vipUntil.put(userId, from + plan.amount * DAY);
        }
    }

    /** Whether the user's plan time has not ended yet. */
    public boolean hasTime(long userId) {
        return vipUntil.getOrDefault(userId, 0L) > System.currentTimeMillis();
    }

    /** The server config: the config addresses to try, and the agreement pages. */
    public Map<String, Object> serverConfig() {
        Map<String, Object> data = new LinkedHashMap<>();
        List<String> endpoints = new ArrayList<>();
        endpoints.add(baseUrl + "/config");
        data.put("endpoints2", endpoints);
        data.put("user_agreement", baseUrl + "/pages/agreement.html");
        data.put("privacy_policy", baseUrl + "/pages/privacy.html");
        data.put("official_website", baseUrl + "/");
        if (latestAndroid != null) {
            data.put("android", latestAndroid);
        }
        return data;
    }
}
