package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's wallet state, per user id: balances and their log, the wallet address and
 * withdrawals, rebates earned from invited users, traffic records and the invite promotions.
 * Tests add what a purchase or usage would (credit, rebate, useTraffic); the routes read the rest.
 */
public class Wallet {
    /** A row of a list paged by last id. */
    public static class Row {
        public long id;
    }

    public static class Log extends Row {
        public String desc;
        public double amount;
        public long create_time;
    }

    public static class Order {
        public String trade_no;
        public double amount;
        /** 0 withdrawing, 1 success, 2 canceled. */
        public int state;
        public long time;
        public String address;
    }

    public static class Rebate extends Row {
        public String account;
        public double amount;
        public double rebate_amount;
        public double rebate_ratio;
        public long create_time;
    }

    public static class Traffic extends Row {
        public long traffic;
        public long time;
    }

    public final Map<Long, Double> balances = new HashMap<>();
    public final Map<Long, List<Log>> logs = new HashMap<>();
    public final Map<Long, String> addresses = new HashMap<>();
    public final Map<Long, List<Order>> orders = new HashMap<>();
    public final Map<Long, List<Rebate>> rebates = new HashMap<>();
    public final Map<Long, List<Traffic>> traffic = new HashMap<>();
    /** When each user joined, for the inviter's list of invited users. */
    public final Map<Long, Long> joined = new HashMap<>();
    /** The invite promotion (/api/hall/activity/7) by shop ("time", "traffic"): rule name to text. */
    public final Map<String, Map<String, String>> promotions = new HashMap<>();
    private long nextId = 1;

    public double balance(long user) {
        return balances.getOrDefault(user, 0.0);
    }

    /** Changes a balance and logs the change. */
    public Log credit(long user, double amount, String desc) {
        balances.put(user, balance(user) + amount);
        Log log = new Log();
        log.id = nextId++;
        log.desc = desc;
        log.amount = amount;
        log.create_time = System.currentTimeMillis();
        list(logs, user).add(log);
        return log;
    }

    /** A purchase by an invited user: the inviter earns ratio of what was paid. */
    public Rebate rebate(Accounts.User inviter, Accounts.User invitee, double paid, double ratio) {
        Rebate rebate = new Rebate();
        rebate.id = nextId++;
        rebate.account = name(invitee);
        rebate.amount = paid;
        rebate.rebate_ratio = ratio;
        rebate.rebate_amount = Math.round(paid * ratio * 100) / 100.0;
        rebate.create_time = System.currentTimeMillis();
        list(rebates, inviter.id).add(rebate);
        credit(inviter.id, rebate.rebate_amount, "Rebate from " + rebate.account);
        return rebate;
    }

    public Traffic useTraffic(long user, long bytes) {
        Traffic record = new Traffic();
        record.id = nextId++;
        record.traffic = bytes;
        record.time = System.currentTimeMillis();
        list(traffic, user).add(record);
        return record;
    }

    /** Takes the amount off the balance into a withdrawal order, and keeps the address. */
    public Order withdraw(long user, double amount, String address) {
        Order order = new Order();
        order.trade_no = "W" + System.currentTimeMillis() + nextId++;
        order.amount = amount;
        order.address = address;
        order.time = System.currentTimeMillis();
        list(orders, user).add(0, order);
        addresses.put(user, address);
        credit(user, -amount, "Withdrawal");
        return order;
    }

    static String name(Accounts.User user) {
        return user.account != null ? user.account : user.email != null ? user.email : user.phone != null ? user.phone : "guest" + user.id;
    }

    static <T> List<T> list(Map<Long, List<T>> map, long user) {
        return map.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** Newest first: up to num rows older than lastId (all from the newest when it is null). */
    static <T extends Row> List<T> page(List<T> rows, String lastId, String num) {
        long last = lastId == null || lastId.isEmpty() ? Long.MAX_VALUE : Long.parseLong(lastId);
        int limit = num == null || num.isEmpty() ? 20 : Integer.parseInt(num);
        List<T> page = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0 && page.size() < limit; i--) {
            if (rows.get(i).id < last) {
                page.add(rows.get(i));
            }
        }
        return page;
    }

    /** The promotion for a shop, as the app reads it: status and the rule rows. */
    Map<String, Object> promotion(String shop) {
        Map<String, String> rules = promotions.get(shop);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", rules != null);
        List<Map<String, String>> content = new ArrayList<>();
        if (rules != null) {
            for (Map.Entry<String, String> rule : rules.entrySet()) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("name", rule.getKey());
                row.put("desc", rule.getValue());
                content.add(row);
            }
        }
        answer.put("content", content);
        return answer;
    }
}
