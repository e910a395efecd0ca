package com.calvenia.datacenter.repository;

/**
 * A registration with a password: type 1 by email, 0 by phone. code is the verification code
 * (null when the config needs none) and inviteCode may be empty.
 */
public class VerifyRequest extends ApiRequest {

    public VerifyRequest(VerifyRepository repository, String account, String password, String code, String inviteCode, int type) {
        super(repository, type);
        params.put(type == 1 ? "email" : "phone", account);
        params.put("password", password);
        if (code != null) {
            params.put("verify_code", code);
        }
        if (inviteCode != null && !inviteCode.isEmpty()) {
            params.put("invite_code", inviteCode);
        }
    }

    @Override
    public String path() {
        return kind == 1 ? "/api/user/passport/registerByEmail" : "/api/user/passport/registerByPhone";
    }
}
