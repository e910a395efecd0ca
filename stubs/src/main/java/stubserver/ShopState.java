package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's state: plans (each costing more than 0), pay types, the buy-VIP promotion, and per
 * user the orders and card-key records. It starts with no coupon, card key or paid order: only a
 * test's own call adds a coupon or card key ({@link #coupons}, {@link #cardKeys}) or marks an order
 * paid ({@link #markPaid}); the pay route itself answers unpaid. A redeemed key and a completed
 * order give the user their plan ({@link StubState#grant}).
 */
public class ShopState {
    public static class Plan {
        public long product_id;
        public String shop;
        public String name;
        public double price;
        public Double original_price;
        /** What the plan gives: days for a time plan, gigabytes for a traffic plan. */
        public int amount;

        Plan(long id, String shop, String name, int amount, double price, Double originalPrice) {
            product_id = id;
            this.shop = shop;
            this.name = name;
            this.amount = amount;
            this.price = price;
            original_price = originalPrice;
        }
    }

    /** A pay method, offered for amounts from min to max; openType says how the app opens it. */
    public static class PayType {
        public String type;
        public String name;
        public int openType;
        public double min;
        public double max;

        public PayType(String type, String name, int openType, double min, double max) {
            this.type = type;
            this.name = name;
            this.openType = openType;
            this.min = min;
            this.max = max;
        }
    }

    public static class Order {
        public long invoiceId;
        public String tradeNo;
        public long userId;
        public Plan plan;
        public double couponPay;
        public double balancePay;
        public double gatewayPay;
        public String invoiceStatus = "unpaid";
        public String status = "pending";
        public long createTime = System.currentTimeMillis();
        public Long payTime;
        /** The shop the order came from: the plan's shop, or an in-app store's (google_time...). */
        public String shop;
    }

    /** One redeemed card key. */
    public static class CardKeyRecord {
        public String tradeNo;
        public Plan plan;
        public String status = "carried";
        public long createTime = System.currentTimeMillis();
    }

    public final List<Plan> plans = new ArrayList<>();
    public final List<PayType> payTypes = new ArrayList<>();
    /** Coupon code to discount; empty until a test adds one. */
    public final Map<String, Double> coupons = new HashMap<>();
    /** Card key to the product id it grants; empty until a test adds one. */
    public final Map<String, Long> cardKeys = new HashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<Long, List<CardKeyRecord>> cardKeyRecords = new HashMap<>();
    /** The buy-VIP promotion: off until switched on; its content lists product ids and rewards. */
    public boolean promotionOn;
    public final Map<Long, String> promotion = new LinkedHashMap<>();
    private long nextId = 5001;
    private final StubState state;

    public ShopState(StubState state) {
        this.state = state;
        plans.add(new Plan(101, "time", "1 month", 30, 9.99, 12.99));
        plans.add(new Plan(102, "time", "3 months", 90, 26.99, null));
        plans.add(new Plan(103, "time", "12 months", 365, 89.99, 119.88));
        plans.add(new Plan(201, "traffic", "50 GB", 50, 4.99, null));
        plans.add(new Plan(202, "traffic", "200 GB", 200, 14.99, 19.99));
        payTypes.add(new PayType("alipay", "Alipay", 4, 1, 5000));
        payTypes.add(new PayType("wechat", "WeChat Pay", 5, 1, 5000));
        payTypes.add(new PayType("usdt", "USDT", 2, 10, 100000));
        promotion.put(101L, "7 days");
        promotion.put(103L, null);
    }

    public Plan plan(long id) {
        for (Plan plan : plans) {
            if (plan.product_id == id) {
                return plan;
            }
        }
        return null;
    }

    public Order order(Order order) {
        order.invoiceId = nextId++;
        order.tradeNo = "T" + order.invoiceId;
        orders.put(order.invoiceId, order);
        return order;
    }

    /** A test's own call: the order is paid and its plan applied. */
    public void markPaid(Order order, String invoiceStatus) {
        order.invoiceStatus = invoiceStatus;
        order.status = "carried";
        order.payTime = System.currentTimeMillis();
        state.grant(order.userId, order.plan);
    }

    /** Redeems a card key a test added, for the card-key exchange route; null when unknown. */
    public CardKeyRecord redeem(long userId, String key) {
        Long productId = cardKeys.remove(key);
        if (productId == null) {
            return null;
        }
        CardKeyRecord record = new CardKeyRecord();
        record.tradeNo = "C" + nextId++;
        record.plan = plan(productId);
        cardKeyRecords.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, record);
        state.grant(userId, record.plan);
        return record;
    }
}
