package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stub server's endpoints for the wallet: balances and their log, withdrawals, invites, rebates, traffic. */
public class WalletRoutes {
    public static final int CODE_WITHDRAW = 1101;

    public static void register(StubServer server) {
        StubState state = server.state;
        Wallet wallet = state.wallet;
        Accounts accounts = state.accounts;
        server.route("/api/user/account/balance", request -> Map.of("balance", wallet.balance(accounts.current(request).id)));
        server.route("/api/user/account/logs", request -> Map.of("logs", Wallet.page(
                Wallet.list(wallet.logs, accounts.current(request).id), request.param("last_id"), request.param("num"))));
        server.route("/api/user/account/wallet", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("wallet_address", wallet.addresses.get(accounts.current(request).id));
            return answer;
        });
        server.route("/api/user/account/withdraw", request -> {
            Accounts.User user = accounts.current(request);
            double amount;
            try {
                amount = Double.parseDouble(request.require("amount"));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Wrong amount");
            }
            String address = request.require("address");
            double min = ((Number) state.apiConfig.getOrDefault("min_withdraw_amount", 0)).doubleValue();
            if (amount <= 0 || amount < min) {
                throw new StubServer.ApiError(CODE_WITHDRAW, "The amount is below the minimum");
            }
            if (amount > wallet.balance(user.id)) {
                throw new StubServer.ApiError(CODE_WITHDRAW, "Not enough balance");
            }
            return Map.of("trade_no", wallet.withdraw(user.id, amount, address).trade_no);
        });
        server.route("/api/user/account/withdrawOrders", request -> Map.of("orders", Wallet.list(wallet.orders, accounts.current(request).id)));
        server.route("/api/user/invite/info", request -> Map.of("invite_code", accounts.current(request).inviteCode));
        server.route("/api/user/invite/list", request -> {
            Accounts.User user = accounts.current(request);
            int page = Math.max(1, Integer.parseInt(request.require("page")));
            int num = Integer.parseInt(request.require("num"));
            List<Map<String, Object>> invited = new ArrayList<>();
            for (Accounts.User other : accounts.users.values()) {
                if (other.inviterId == user.id) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", other.id);
                    row.put("account", Wallet.name(other));
                    row.put("register_time", wallet.joined.computeIfAbsent(other.id, id -> System.currentTimeMillis()));
                    invited.add(row);
                }
            }
            int from = Math.min(invited.size(), (page - 1) * num);
            return Map.of("list", invited.subList(from, Math.min(invited.size(), from + num)));
        });
        server.route("/api/user/agent/rebateLogs", request -> Map.of("logs", Wallet.page(
                Wallet.list(wallet.rebates, accounts.current(request).id), request.param("last_id"), request.param("num"))));
        server.route("/api/user/traffic/logs", request -> Map.of("logs", Wallet.page(
                Wallet.list(wallet.traffic, accounts.current(request).id), request.param("last_id"), request.param("num"))));
        server.route("/api/hall/activity/7", request -> wallet.promotion(request.require("shop")));
    }
}
