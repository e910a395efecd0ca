package stubserver;

/** The stub server's endpoints for the wallet: balances and their log, withdrawals, invites, rebates, traffic. */
public class WalletRoutes {
    public static void register(StubServer server) {
    }
}
