package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stub server's endpoints for the Mine tab: self and account info, invites bound, card-key exchange, quick login, messages, log upload, cancel account. */
public class MineRoutes {
    public static void register(StubServer server) {
        StubState state = server.state;
        MineState mine = state.mine;
        Accounts accounts = state.accounts;
        server.route("/api/user/info", request -> {
            Accounts.User user = accounts.current(request);
            long vipUntil = state.vipUntil.getOrDefault(user.id, 0L);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("user_id", user.id);
            info.put("account", user.email != null ? user.email : user.phone != null ? user.phone
                    : user.account != null ? user.account : String.valueOf(user.id));
            // A phone account's name is its phone, password or not (phone-code sign-up sets none).
            info.put("user_name", user.account != null ? user.account : user.phone);
            info.put("is_guest", user.guest);
            info.put("set_password", user.hasPassword());
            info.put("is_bind_parent", user.inviterId != 0);
            info.put("billing_type", state.apiConfig.get("billing_type"));
            info.put("node_class", vipUntil > System.currentTimeMillis() ? 1 : 0);
            info.put("vip_expire_time", vipUntil);
            info.put("unread_num", mine.unread(user.id));
            return info;
        });
        // The plan as the account info reads it: the end of the time given, and the traffic given
        // less that used.
        server.route("/api/user/account/info", request -> {
            Accounts.User user = accounts.current(request);
            long traffic = state.trafficGiven.getOrDefault(user.id, 0L);
            for (Wallet.Traffic used : state.wallet.traffic.getOrDefault(user.id, List.of())) {
                traffic -= used.traffic;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("billing_type", state.apiConfig.get("billing_type"));
            info.put("balance", state.wallet.balance(user.id));
            info.put("expire_time", state.vipUntil.getOrDefault(user.id, 0L));
            info.put("traffic_left", Math.max(0, traffic));
            return info;
        });
        server.route("/api/user/invite/bind", request -> {
            Accounts.User user = accounts.current(request);
            Accounts.User inviter = accounts.byInviteCode(request.require("invite_code"));
            if (user.inviterId != 0) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Already bound to an inviter");
            }
            if (inviter == null || inviter == user) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Unknown invite code");
            }
            user.inviterId = inviter.id;
            return Map.of();
        });
        server.route("/api/trans/shop/card/exchangeInfo", request -> {
            if (!mine.exchangeOpen) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Card keys cannot be exchanged");
            }
            return Map.of();
        });
        server.route("/api/trans/shop/card/exchange", request -> {
            Accounts.User user = accounts.current(request);
            ShopState.CardKeyRecord record = mine.exchangeOpen ? state.shop.redeem(user.id, request.require("card_no")) : null;
            if (record == null) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Wrong card key");
            }
            return Map.of("trade_no", record.tradeNo, "name", record.plan.name);
        });
        server.route("/api/user/passport/quickLoginInfo", request -> {
            Accounts.User user = accounts.current(request);
            return Map.of("url", state.baseUrl + "/pages/subscribe.html?token=" + accounts.login(user, false).get("token"));
        });
        server.route("/api/user/message/list", request -> {
            List<MineState.Message> list = mine.messages.getOrDefault(accounts.current(request).id, List.of());
            Map<String, Object> answer = Map.of("messages", List.copyOf(list));
            list.forEach(message -> message.read = true);
            return answer;
        });
        // The upload address the API config names (upload_url) when a test sets it.
        server.route("/api/log/upload", request -> {
            mine.uploads.add(new String(request.body, StandardCharsets.UTF_8));
            return Map.of();
        });
        server.route("/api/user/cancel", request -> {
            Accounts.User user = accounts.current(request);
            accounts.users.remove(user.id);
            accounts.sessions.values().removeIf(id -> id == user.id);
            return Map.of();
        });
    }
}
