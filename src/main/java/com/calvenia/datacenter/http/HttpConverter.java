package com.calvenia.datacenter.http;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import io.reactivex.functions.Function;
import retrofit2.Response;

/**
 * Turns an API answer into its data: reads the envelope ({@link HttpResponseBean} of dataType),
 * fails with the server's code when it reports an error, and with a format error when data is
 * missing.
 */
public class HttpConverter implements Function<Response<?>, Object> {

    /** A parse step that gives the envelope, so a converter can hand it out to be run. */
    public interface GsonConverter {
        Object convert();
    }

    public final Type dataType;
    public final HttpBuilder builder;

    public HttpConverter(Type dataType, HttpBuilder builder) {
        this.dataType = dataType;
        this.builder = builder;
    }

    @Override
    public Object apply(Response<?> response) throws Exception {
        String json = builder.readBody(response);
        HttpResponseBean bean;
        try {
            bean = (HttpResponseBean) new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(
                    6, this, json).convert();
        } catch (JsonParseException e) {
            throw builder.formatError(e);
        }
        builder.check(bean);
        if (bean.data == null) {
            throw builder.formatError(null);
        }
        return bean.data;
    }
}
