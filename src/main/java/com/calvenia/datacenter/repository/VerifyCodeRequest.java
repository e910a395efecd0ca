package com.calvenia.datacenter.repository;

/**
 * A login or registration by one account and one secret. kind: 0 register by phone code (secret
 * is the invite code or null), 1 register by Dypns token, 3 register by Google id token, 2 log in
 * by phone and SMS code, 4 log in by account and password, 5 log in by Google id token.
 */
public class VerifyCodeRequest extends ApiRequest {

    public VerifyCodeRequest(VerifyRepository repository, String account, String secret, int kind) {
        super(repository, kind);
        switch (kind) {
            case 0:
                params.put("phone", account);
                putIfSet("invite_code", secret);
                break;
            case 1:
                params.put("token", account);
                putIfSet("invite_code", secret);
                break;
            case 3:
            case 5:
                params.put("id_token", account);
                putIfSet("invite_code", secret);
                break;
            case 2:
                params.put("phone", account);
                params.put("verify_code", secret);
                break;
            default:
                params.put("account", account);
                params.put("password", secret);
                break;
        }
    }

    private void putIfSet(String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    @Override
    public String path() {
        switch (kind) {
            case 0:
                return "/api/user/passport/registerByPhoneCode";
            case 1:
                return "/api/user/passport/registerByDypns";
            case 3:
                return "/api/user/passport/registerByGoogle";
            case 2:
                return "/api/user/passport/loginByPhoneCode";
            case 5:
                return "/api/user/passport/loginByGoogle";
            default:
                return "/api/user/passport/login";
        }
    }
}
