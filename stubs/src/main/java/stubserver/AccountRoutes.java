package stubserver;

/** The stub server's endpoints for sign-in, register, passwords and accounts. */
public class AccountRoutes {
    public static void register(StubServer server) {
    }
}
