package com.calvenia.datacenter.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets one request carry its own timeout: a {@link Timeout.CallTimeout} tag on the request
 * replaces the client's connect, read and write timeouts for that request only.
 */
public class HttpTimeoutInterceptor implements Interceptor {

    public static class Timeout {

        public static final class CallTimeout {
            public final int seconds;

            private CallTimeout(int seconds) {
                this.seconds = seconds;
            }

            public static CallTimeout of(int seconds) {
                return new CallTimeout(seconds);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Timeout.CallTimeout timeout = request.tag(Timeout.CallTimeout.class);
        if (timeout == null) {
            return chain.proceed(request);
        }
        return chain.withConnectTimeout(timeout.seconds, TimeUnit.SECONDS)
                .withReadTimeout(timeout.seconds, TimeUnit.SECONDS)
                .withWriteTimeout(timeout.seconds, TimeUnit.SECONDS)
                .proceed(request);
    }
}
