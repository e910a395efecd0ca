package com.calvenia.datacenter.http;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Response;

/**
 * The converter for calls whose data the caller does not need: it only checks that the answer is
 * a successful envelope (its data may be absent).
 */
public class HttpConverterOptional {

    public final Type dataType;

    public HttpConverterOptional(Type dataType) {
        this.dataType = dataType;
    }

    public void check(Response<?> response, HttpBuilder builder) throws IOException {
        String json = builder.readBody(response);
        HttpResponseBean bean;
        try {
            bean = (HttpResponseBean) new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(
                    7, this, json).convert();
        } catch (JsonParseException e) {
            throw builder.formatError(e);
        }
        builder.check(bean);
    }
}
