package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stub server's accounts: users with salted password hashes, sessions by token, and the
 * verification codes it "sends" (written to the server's log instead).
 */
public class Accounts {
    public static final int CODE_WRONG_PASSWORD = 1001;
    public static final int CODE_NO_ACCOUNT = 1002;
    public static final int CODE_EXISTS = 1003;
    public static final int CODE_WRONG_CODE = 1004;

    /** One account. Other endpoint groups keep their own data keyed by {@link #id}. */
    public static class User {
        public long id;
        public String email;
        public String phone;
        public String account;
        public String salt;
        public String passwordHash;
        public boolean guest;
        public String inviteCode;
        /** The inviter's user id, 0 when none is bound. */
        public long inviterId;
        public String googleSubject;

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    /** The last code sent to each email address or phone number. */
    public final Map<String, String> codes = new HashMap<>();
    /** Phones whose code was right but that have no account yet (the phone-code sign-up follows). */
    public final java.util.Set<String> verifiedPhones = new java.util.HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;
    private final StubState state;

    public Accounts(StubState state) {
        this.state = state;
    }

    public User create() {
        User user = new User();
        user.id = nextId++;
        user.inviteCode = Long.toString(user.id * 7919L % 1000003L + 100000L, 36).toUpperCase();
        users.put(user.id, user);
        return user;
    }

    public void setPassword(User user, String password) {
        user.salt = token().substring(0, 16);
        user.passwordHash = hash(user.salt, password);
    }

    public boolean checkPassword(User user, String password) {
        return user.passwordHash != null && user.passwordHash.equals(hash(user.salt, password));
    }

    /** Finds an account by its email, phone or account name. */
    public User find(String name) {
        for (User user : users.values()) {
            if (name.equalsIgnoreCase(String.valueOf(user.email)) || name.equals(user.phone)
                    || name.equalsIgnoreCase(String.valueOf(user.account))) {
                return user;
            }
        }
        return null;
    }

    public User byInviteCode(String code) {
        for (User user : users.values()) {
            if (code.equalsIgnoreCase(user.inviteCode)) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session: the answer every login and register call gives. */
    public Map<String, Object> login(User user, boolean isNew) {
        String token = token();
        sessions.put(token, user.id);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token", token);
        answer.put("user_id", user.id);
        answer.put("is_new", isNew);
        state.log.println("[stub]   session for user " + user.id);
        return answer;
    }

    /** The signed-in user of a request (its X-Token header), or a 401 error. */
    public User current(StubServer.Request request) throws StubServer.ApiError {
        String token = request.header("X-Token");
        Long id = token == null ? null : sessions.get(token);
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new StubServer.ApiError(StubState.CODE_AUTH, "Please sign in again");
        }
        return user;
    }

    /** Makes a code for an address and "sends" it: the server's log shows it. */
    public String sendCode(String address) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address, code);
        state.log.println("[stub]   verification code for " + address + ": " + code);
        return code;
    }

    /** Checks and uses up the code last sent to an address. */
    public void useCode(String address, String code) throws StubServer.ApiError {
        if (code == null || !code.equals(codes.get(address))) {
            throw new StubServer.ApiError(CODE_WRONG_CODE, "Wrong verification code");
        }
        codes.remove(address);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
