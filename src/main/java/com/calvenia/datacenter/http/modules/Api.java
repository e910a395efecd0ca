package com.calvenia.datacenter.http.modules;

import android.text.TextUtils;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.DispatchCallback;
import com.calvenia.third.login.compat.DatabaseLookup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * The app's server calls that are not a plain {@link HttpBuilder} request: fetching the server
 * config, the version check over the config addresses, the API address, and the shared OkHttp
 * client and Retrofit service every request uses.
 */
public final class Api {

    /** Requests to the server that are running now. */
    public static final AtomicInteger requestCounter = new AtomicInteger();
    /** Makes every download's temporary file name unique within the process. */
    public static final AtomicInteger tmpFileIndex = new AtomicInteger();

    private static OkHttpClient client;
    private static Service service;

    /** Every call passes a full URL (@Url), so Retrofit's own base address is never used. */
    public interface Service {
        @FormUrlEncoded
        @POST
        Single<Response<ResponseBody>> post(@Tag HttpTimeoutInterceptor.Timeout.CallTimeout timeout,
                @HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> fields, @Url String url);

        @GET
        Single<Response<ResponseBody>> get(@Tag HttpTimeoutInterceptor.Timeout.CallTimeout timeout,
                @HeaderMap Map<String, String> headers, @Url String url);

        /** Headers left null are not sent. */
        @Streaming
        @GET
        Single<Response<ResponseBody>> download(@Tag HttpTimeoutInterceptor.Timeout.CallTimeout timeout,
                @Header("Range") String range, @Header("If-Range") String ifRange,
                @Header("If-None-Match") String etag, @Header("If-Modified-Since") String modifiedSince,
                @Header("Accept") String accept, @Header("User-Agent") String userAgent, @Url String url);
    }

    private Api() {
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new HttpTimeoutInterceptor())
                    .build();
        }
        return client;
    }

    public static synchronized Service service() {
        if (service == null) {
            service = create(client());
        }
        return service;
    }

    /** A service whose answers report their body's progress to listener as it is read. */
    public static Service downloadService(DownloadResponseBody.Listener listener) {
        return create(client().newBuilder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new DownloadResponseBody(response.body(), listener)).build();
                })
                .build());
    }

    private static Service create(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * The API address: the origin (scheme, host, port) of the server config's address, the one
     * that last answered or else the configured one.
     */
    public static String baseUrl() {
        AppInfo app = AppProxy.getInstance().appConfig;
        String configUrl = TextUtils.isEmpty(app.getLastSuccessServerConfigUrl())
                ? app.getServerConfigUrl() : app.getLastSuccessServerConfigUrl();
        HttpUrl url = configUrl == null ? null : HttpUrl.parse(configUrl);
        if (url == null) {
            return null;
        }
        String origin = url.resolve("/").toString();
        return origin.substring(0, origin.length() - 1);
    }

    /**
     * Loads the server config from url. On success the URL is remembered as the one that last
     * worked, which makes it the API address.
     */
    public static Single<ServerConfigBean> fetchServerConfig(String url) {
        HttpBuilder builder = new HttpBuilder(url);
        Single<ServerConfigBean> config = Single.defer(() -> {
            builder.prepare();
            return builder.api().get(null, builder.headers, builder.getUrl());
        }).map(response -> (ServerConfigBean) new DatabaseLookup(Response.success(builder.readBody(response), response.raw()), 20).convert())
                .map(new DispatchCallback(url, 8));
        return config.onErrorResumeNext(new DispatchCallback(url, 9)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the server config (which carries the upgrade info) from urls, starting at current
     * and trying the next address after each failure, until it has gone round to start.
     */
    public static Single<ServerConfigBean> checkVersion(int start, int current, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return Single.error(new ApiException("No server config address", -2, null));
        }
        return fetchServerConfig(urls.get(current)).onErrorResumeNext(e -> {
            int next = (current + 1) % urls.size();
            return next == start % urls.size() ? Single.error(e) : checkVersion(start, next, urls);
        });
    }
}
