package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.repository.beans.LoginBean;

import java.util.HashMap;

import io.reactivex.Single;

/**
 * One login or registration call, run by VerifyRepository.apiClient. Here kind 2 is the guest
 * login; the subclasses carry the calls that need an account.
 */
public class ApiRequest {

    public final VerifyRepository repository;
    public final int kind;
    public final HashMap<String, Object> params = new HashMap<>();

    public ApiRequest(VerifyRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    public String path() {
        return "/api/user/passport/guestLogin";
    }

    public Single<LoginBean> single() {
        HttpBuilder builder = new HttpBuilder(path());
        builder.params = params;
        return Single.defer(() -> builder.request(LoginBean.class));
    }
}
