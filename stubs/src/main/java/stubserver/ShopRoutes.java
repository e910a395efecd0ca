package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The stub server's endpoints for the shop: plans, coupons, orders, pay types and pay orders, the promotion, card-key records. */
public class ShopRoutes {
    public static final int CODE_COUPON = 2001;
    public static final int CODE_ORDER = 2002;

    public static void register(StubServer server) {
        StubState state = server.state;
        ShopState shop = state.shop;
        server.route("/api/trans/shop/plans", request -> {
            List<Map<String, Object>> plans = new ArrayList<>();
            for (ShopState.Plan plan : shop.plans) {
                if (plan.shop.equals(request.param("shop"))) {
                    plans.add(plan(plan));
                }
            }
            return Map.of("plans", plans);
        });
        server.route("/api/trans/shop/verifyCoupon", request -> {
            state.accounts.current(request);
            plan(shop, request);
            return Map.of("discount", discount(shop, request.require("coupon_code")));
        });
        server.route("/api/trans/shop/submitOrder", request -> {
            ShopState.Order order = new ShopState.Order();
            order.userId = state.accounts.current(request).id;
            order.plan = plan(shop, request);
            order.shop = order.plan.shop;
            String code = request.param("coupon_code");
            order.couponPay = code == null ? 0 : Math.min(order.plan.price, discount(shop, code));
            BigDecimal left = BigDecimal.valueOf(order.plan.price).subtract(BigDecimal.valueOf(order.couponPay));
            // The wallet pays what it can of the rest, as the pay sheet shows; the gateway the remainder.
            order.balancePay = Math.max(0, Math.min(left.doubleValue(), state.wallet.balance(order.userId)));
            order.gatewayPay = left.subtract(BigDecimal.valueOf(order.balancePay)).doubleValue();
            shop.order(order);
            if (order.balancePay > 0) {
                state.wallet.credit(order.userId, -order.balancePay, "Order " + order.tradeNo);
            }
            return Map.of("invoice_id", order.invoiceId, "gateway_pay_price", order.gatewayPay, "balance_pay_price", order.balancePay);
        });
        server.route("/api/trans/shop/payTypesV2", request -> {
            state.accounts.current(request);
            double amount = Double.parseDouble(request.require("amount"));
            List<Map<String, Object>> methods = new ArrayList<>();
            for (ShopState.PayType type : shop.payTypes) {
                if (amount >= type.min && amount <= type.max) {
                    methods.add(Map.of("pay_type", type.type, "pay_type_name", type.name, "pay_type_title", type.name));
                }
            }
            return Map.of("pay_methods", methods);
        });
        // The payment stand-in: it says how to pay, and the order stays unpaid. Only an order with
        // nothing left to pay (a coupon a test added and the balance cover it) completes here.
        server.route("/api/trans/shop/pay", request -> {
            ShopState.Order order = order(state, request, "invoice_id");
            if (!"unpaid".equals(order.invoiceStatus)) {
                throw new StubServer.ApiError(CODE_ORDER, "The order is not unpaid");
            }
            if (order.gatewayPay <= 0) {
                shop.markPaid(order, "paid_balance");
                return Map.of("need_out_pay", false);
            }
            ShopState.PayType type = null;
            for (ShopState.PayType each : shop.payTypes) {
                if (each.type.equals(request.param("pay_type"))) {
                    type = each;
                }
            }
            if (type == null || order.gatewayPay < type.min || order.gatewayPay > type.max) {
                throw new StubServer.ApiError(CODE_ORDER, "Pay type not offered for this order");
            }
            String session = type.openType == 5 ? state.baseUrl + "/pay/qr.png?trade_no=" + order.tradeNo
                    : type.openType == 2 ? state.baseUrl + "/pay/page?trade_no=" + order.tradeNo
                    : type.type + ":" + order.tradeNo + ":" + order.gatewayPay;
            return Map.of("need_out_pay", true, "open_pay_type", type.openType, "pay_session", session);
        });
        server.route("/pay/page", request -> new StubServer.RawResponse("text/html; charset=utf-8",
                ("<html><body>Pay " + request.param("trade_no") + "</body></html>").getBytes()));
        server.route("/pay/qr.png", request -> qrImage(String.valueOf(request.param("trade_no"))));
        server.route("/api/trans/shop/orders", request -> {
            long user = state.accounts.current(request).id;
            List<Map<String, Object>> orders = new ArrayList<>();
            for (ShopState.Order order : shop.orders.values()) {
                if (order.userId == user) {
                    orders.add(0, order(order));
                }
            }
            return Map.of("orders", orders);
        });
        server.route("/api/trans/shop/cancelOrder", request -> {
            ShopState.Order order = null;
            long user = state.accounts.current(request).id;
            for (ShopState.Order each : shop.orders.values()) {
                if (each.userId == user && each.tradeNo.equals(request.require("trade_no"))) {
                    order = each;
                }
            }
            if (order == null || !"unpaid".equals(order.invoiceStatus) || !order.shop.equals(order.plan.shop)) {
                throw new StubServer.ApiError(CODE_ORDER, "This order cannot be cancelled");
            }
            order.invoiceStatus = "cancelled";
            // The balance the order took goes back to the wallet.
            if (order.balancePay > 0) {
                state.wallet.credit(user, order.balancePay, "Order " + order.tradeNo + " cancelled");
            }
            return null;
        });
        server.route("/api/trans/shop/card/exchangeLogs", request -> {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (ShopState.CardKeyRecord record : shop.cardKeyRecords.getOrDefault(state.accounts.current(request).id, List.of())) {
                logs.add(Map.of("trade_no", record.tradeNo, "plan", Map.of("name", record.plan.name, "price", record.plan.price),
                        "status", record.status, "create_time", record.createTime));
            }
            return Map.of("logs", logs);
        });
        server.route("/api/hall/activity/1", request -> {
            List<Map<String, Object>> content = new ArrayList<>();
            for (Map.Entry<Long, String> entry : shop.promotion.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("target", String.valueOf(entry.getKey()));
                item.put("reward", entry.getValue());
                content.add(item);
            }
            return Map.of("status", shop.promotionOn, "content", content);
        });
    }

    private static Map<String, Object> plan(ShopState.Plan plan) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("product_id", plan.product_id);
        bean.put("name", plan.name);
        bean.put("price", plan.price);
        bean.put("original_price", plan.original_price);
        return bean;
    }

    private static Map<String, Object> order(ShopState.Order order) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("trade_no", order.tradeNo);
        bean.put("shop", order.shop);
        bean.put("plan", Map.of("name", order.plan.name, "price", order.plan.price));
        // What is left to pay after the coupon and the balance: the amount the gateway asks.
        bean.put("price", order.gatewayPay);
        bean.put("coupon_pay_price", order.couponPay);
        bean.put("balance_pay_price", order.balancePay);
        bean.put("invoice_status", order.invoiceStatus);
        bean.put("status", order.status);
        bean.put("create_time", order.createTime);
        bean.put("invoice_pay_time", order.payTime);
        return bean;
    }

    private static ShopState.Plan plan(ShopState shop, StubServer.Request request) throws StubServer.ApiError {
        ShopState.Plan plan = shop.plan(Long.parseLong(request.require("product_id")));
        if (plan == null) {
            throw new StubServer.ApiError(CODE_ORDER, "No such plan");
        }
        return plan;
    }

    private static double discount(ShopState shop, String code) throws StubServer.ApiError {
        Double discount = shop.coupons.get(code);
        if (discount == null) {
            throw new StubServer.ApiError(CODE_COUPON, "Invalid coupon");
        }
        return discount;
    }

    private static ShopState.Order order(StubState state, StubServer.Request request, String key) throws StubServer.ApiError {
        ShopState.Order order = state.shop.orders.get(Long.parseLong(request.require(key)));
        if (order == null || order.userId != state.accounts.current(request).id) {
            throw new StubServer.ApiError(CODE_ORDER, "No such order");
        }
        return order;
    }

    /** A picture of the pay session for open type 5: a pattern drawn from the trade number. */
    private static StubServer.RawResponse qrImage(String tradeNo) {
        BufferedImage image = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 21 * 21; i++) {
            image.setRGB(i % 21, i / 21, ((tradeNo.hashCode() >> (i % 31)) & 1) == 0 ? 0xffffff : 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.RawResponse("image/png", out.toByteArray());
    }
}
