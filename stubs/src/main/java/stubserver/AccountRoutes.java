package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The stub server's endpoints for sign-in, register, passwords and accounts. */
public class AccountRoutes {
    public static void register(StubServer server) {
        StubState state = server.state;
        Accounts accounts = state.accounts;
        server.route("/api/user/passport/sendEmailCode", request -> {
            accounts.sendCode(request.require("email"));
            return Map.of();
        });
        server.route("/api/user/passport/sendPhoneCode", request -> {
            accounts.sendCode(request.require("phone"));
            return Map.of();
        });
        server.route("/api/user/passport/login", request -> {
            Accounts.User user = accounts.find(request.require("account"));
            if (user == null) {
                throw new StubServer.ApiError(Accounts.CODE_NO_ACCOUNT, "No such account");
            }
            if (!accounts.checkPassword(user, request.require("password"))) {
                throw new StubServer.ApiError(Accounts.CODE_WRONG_PASSWORD, "Wrong account or password");
            }
            return accounts.login(user, false);
        });
        server.route("/api/user/passport/guestLogin", request -> {
            Accounts.User user = accounts.create();
            user.guest = true;
            return accounts.login(user, true);
        });
        // A phone whose code is right but that has no account is remembered as verified: the
        // sign-up that follows (registerByPhoneCode) creates its account without a second code.
        server.route("/api/user/passport/loginByPhoneCode", request -> {
            String phone = request.require("phone");
            accounts.useCode(phone, request.require("verify_code"));
            Accounts.User user = accounts.find(phone);
            if (user == null) {
                accounts.verifiedPhones.add(phone);
                throw new StubServer.ApiError(Accounts.CODE_NO_ACCOUNT, "No account for this phone");
            }
            return accounts.login(user, false);
        });
        server.route("/api/user/passport/registerByPhoneCode", request -> {
            String phone = request.require("phone");
            if (!accounts.verifiedPhones.contains(phone) || accounts.find(phone) != null) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Phone not verified");
            }
            Accounts.User user = newUser(state, request);
            user.phone = phone;
            accounts.verifiedPhones.remove(phone);
            return accounts.login(user, true);
        });
        server.route("/api/user/passport/loginByGoogle", request -> {
            Accounts.User user = byGoogleSubject(accounts, googleClaims(request).get("sub").getAsString());
            if (user == null) {
                throw new StubServer.ApiError(Accounts.CODE_NO_ACCOUNT, "No account for this Google account");
            }
            return accounts.login(user, false);
        });
        server.route("/api/user/passport/registerByGoogle", request -> {
            JsonObject claims = googleClaims(request);
            if (byGoogleSubject(accounts, claims.get("sub").getAsString()) != null) {
                throw new StubServer.ApiError(Accounts.CODE_EXISTS, "Account exists");
            }
            Accounts.User user = newUser(state, request);
            user.googleSubject = claims.get("sub").getAsString();
            user.email = claims.has("email") ? claims.get("email").getAsString() : null;
            return accounts.login(user, true);
        });
        server.route("/api/user/passport/registerByEmail", request -> register(state, request, "email"));
        server.route("/api/user/passport/registerByPhone", request -> register(state, request, "phone"));
        server.route("/api/user/passport/findPassword", request -> resetPassword(accounts, request, "email"));
        server.route("/api/user/passport/findPasswordByPhone", request -> resetPassword(accounts, request, "phone"));
        server.route("/api/user/setPassword", request -> {
            Accounts.User user = accounts.current(request);
            if (user.hasPassword()) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Password already set");
            }
            accounts.setPassword(user, validPassword(request.require("password")));
            return Map.of();
        });
        server.route("/api/user/updatePassword", request -> {
            Accounts.User user = accounts.current(request);
            if (!accounts.checkPassword(user, request.require("old_password"))) {
                throw new StubServer.ApiError(Accounts.CODE_WRONG_PASSWORD, "Wrong old password");
            }
            accounts.setPassword(user, validPassword(request.require("new_password")));
            return Map.of();
        });
        // A guest gives an account name and password and becomes that (non-guest) account.
        server.route("/api/user/bindAccount", request -> {
            Accounts.User user = accounts.current(request);
            String name = request.require("account");
            if (!user.guest) {
                throw new StubServer.ApiError(StubState.CODE_PARAM, "Not a guest account");
            }
            if (accounts.find(name) != null) {
                throw new StubServer.ApiError(Accounts.CODE_EXISTS, "Account exists");
            }
            accounts.setPassword(user, validPassword(request.require("password")));
            user.account = name;
            user.guest = false;
            return Map.of();
        });
    }

    private static Object register(StubState state, StubServer.Request request, String by) throws StubServer.ApiError {
        Accounts accounts = state.accounts;
        String address = request.require(by);
        if (accounts.find(address) != null) {
            throw new StubServer.ApiError(Accounts.CODE_EXISTS, "Account exists");
        }
        if (Boolean.TRUE.equals(state.apiConfig.get("is_" + by + "_verify"))) {
            accounts.useCode(address, request.param("verify_code"));
        }
        if (by.equals("email") && !mailAllowed(state, address)) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Mail domain not allowed");
        }
        String password = validPassword(request.require("password"));
        Accounts.User user = newUser(state, request);
        if (by.equals("email")) {
            user.email = address;
        } else {
            user.phone = address;
        }
        accounts.setPassword(user, password);
        return accounts.login(user, true);
    }

    /** A new account, bound to the inviter of its invite code (required when the config forces it). */
    private static Accounts.User newUser(StubState state, StubServer.Request request) throws StubServer.ApiError {
        String code = request.param("invite_code");
        Accounts.User inviter = code == null || code.isEmpty() ? null : state.accounts.byInviteCode(code);
        if (code != null && !code.isEmpty() && inviter == null) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Unknown invite code");
        }
        if (inviter == null && Boolean.TRUE.equals(state.apiConfig.get("is_invite_force"))) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Invite code required");
        }
        Accounts.User user = state.accounts.create();
        user.inviterId = inviter == null ? 0 : inviter.id;
        return user;
    }

    private static Object resetPassword(Accounts accounts, StubServer.Request request, String by) throws StubServer.ApiError {
        String address = request.require(by);
        accounts.useCode(address, request.param("verify_code"));
        Accounts.User user = accounts.find(address);
        if (user == null) {
            throw new StubServer.ApiError(Accounts.CODE_NO_ACCOUNT, "No such account");
        }
        accounts.setPassword(user, validPassword(request.require("password")));
        return Map.of();
    }

    private static String validPassword(String password) throws StubServer.ApiError {
        if (!password.matches("[\\x21-\\x7E]{6,20}")) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Password must be 6 to 20 characters");
        }
        return password;
    }

    /** Mode 1 allows only the listed domains, mode 2 refuses them. */
    private static boolean mailAllowed(StubState state, String email) {
        Object mode = state.apiConfig.get("mail_filter_mode");
        int filter = mode instanceof Number ? ((Number) mode).intValue() : 0;
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        boolean listed = ((List<?>) state.apiConfig.get("mail_filter_list")).stream()
                .anyMatch(entry -> domain.equalsIgnoreCase(String.valueOf(entry)));
        return filter == 1 ? listed : filter != 2 || !listed;
    }

    /** The claims of a Google ID token (header.payload.signature); its issuer must be Google. */
    private static JsonObject googleClaims(StubServer.Request request) throws StubServer.ApiError {
        String[] parts = request.require("id_token").split("\\.");
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Invalid Google token");
        }
        if (!claims.has("sub") || !"https://accounts.google.com".equals(claims.has("iss") ? claims.get("iss").getAsString() : null)) {
            throw new StubServer.ApiError(StubState.CODE_PARAM, "Invalid Google token");
        }
        return claims;
    }

    private static Accounts.User byGoogleSubject(Accounts accounts, String subject) {
        for (Accounts.User user : accounts.users.values()) {
            if (subject.equals(user.googleSubject)) {
                return user;
            }
        }
        return null;
    }
}
