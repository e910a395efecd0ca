package com.calvenia.datacenter.http;

import com.calvenia.datacenter.repository.DispatchCallback;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The steps a builder's request passes through, picked by kind: 0 turns an error into an
 * ApiException (used with onErrorResumeNext), 3 takes a download's body from a successful answer.
 */
public final class HttpBuilderMapper implements Function {

    public final HttpBuilder builder;
    public final int kind;

    public HttpBuilderMapper(HttpBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) throws Exception {
        if (kind == 3) {
            Response<?> response = (Response<?>) input;
            if (!response.isSuccessful() || response.body() == null) {
                // readBody throws for a failed status or a missing body.
                builder.readBody(response);
            }
            return (ResponseBody) response.body();
        }
        // The URL goes into the network error message.
        return new DispatchCallback(builder.getUrl(), 9).apply(input);
    }
}
