package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.modules.Api;

import io.reactivex.Single;

/** What every request to the server goes through: it is counted in Api.requestCounter while it runs. */
public final class HttpWrapper {

    private HttpWrapper() {
    }

    public static <T> Single<T> wrap(Single<T> single) {
        return single.doOnSubscribe(d -> Api.requestCounter.incrementAndGet())
                .doFinally(Api.requestCounter::decrementAndGet);
    }
}
