package stubserver;

/** The stub server's endpoints for the Mine tab: self info, invites bound, card-key exchange, quick login, messages, log upload, cancel account. */
public class MineRoutes {
    public static void register(StubServer server) {
    }
}
