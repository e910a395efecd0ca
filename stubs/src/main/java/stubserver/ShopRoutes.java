package stubserver;

/** The stub server's endpoints for the shop: plans, coupons, orders, pay types and pay orders, the promotion, card-key records. */
public class ShopRoutes {
    public static void register(StubServer server) {
    }
}
