package com.calvenia.datacenter.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.ServiceExceptionEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.repository.CommonRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to the app's server: a path under the API address (or a full URL), its params,
 * then {@link #request} for an answer with data or {@link #submit} for one whose data the caller
 * does not need. The API address comes from the server config's address ({@link Api#baseUrl}).
 * Requests run on the IO scheduler; errors arrive as {@link ApiException}.
 */
public class HttpBuilder {

    public final String path;
    public Map<String, Object> params;
    /** A download streams its body and reports progress to progressListener. */
    public boolean isDownload;
    public DownloadResponseBody.Listener progressListener;
    /** Seconds for this request only; null keeps the client's timeouts. */
    public Integer timeout;

    private String url;
    /** The common headers, set by prepare(). */
    public Map<String, String> headers;

    public HttpBuilder(String path) {
        this.path = path;
    }

    /** Resolves the URL and the common headers; the request methods call it themselves. */
    public void prepare() {
        url = resolveUrl(path);
        headers = new HashMap<>();
        // Retrofit refuses null header values; a header without a value (no token yet) is left out.
        for (Map.Entry<String, String> header : CentralHub.getService(IHttpHeader.class).getHeaders().entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                headers.put(header.getKey(), header.getValue());
            }
        }
    }

    public String getUrl() {
        return url != null ? url : path;
    }

    /** The Retrofit service for this request: a download's client wraps the body for progress. */
    public Api.Service api() {
        return isDownload && progressListener != null ? Api.downloadService(progressListener) : Api.service();
    }

    /** The answer's data as a bean of dataClass. */
    public <T> Single<T> request(Class<T> dataClass) {
        return call(new HttpConverter(dataClass, this));
    }

    /** For calls whose answer carries no data the caller needs: emits Optional.EMPTY on success. */
    public Single<Optional> submit(Class<?> dataClass) {
        return call(new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(
                5, this, new HttpConverterOptional(dataClass)));
    }

    private <T> Single<T> call(io.reactivex.functions.Function converter) {
        // Deferred, so a missing server config fails the Single instead of the caller.
        Single response = Single.defer(() -> {
            prepare();
            Map<String, Object> fields = new HashMap<>();
            if (params != null) {
                // Retrofit refuses null values; an absent value is simply not sent.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        fields.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return api().post(timeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(timeout),
                    headers, fields, getUrl());
        });
        Single mapped = new SingleMap<>(response, converter);
        Single handled = new SingleResumeNext<>(mapped, new HttpBuilderMapper(this, 0));
        return HttpWrapper.wrap(handled.subscribeOn(Schedulers.io()));
    }

    /**
     * The body of a successful HTTP answer as text. A failed HTTP status becomes an ApiException
     * with that status, an empty body a format error (-3).
     */
    public String readBody(retrofit2.Response<?> response) throws IOException {
        Response raw = response.raw();
        if (!response.isSuccessful()) {
            throw new ApiException(raw.message() + "[" + getUrl() + "]", raw.code(), null);
        }
        Object body = response.body();
        String text = body instanceof ResponseBody ? ((ResponseBody) body).string() : (String) body;
        if (TextUtils.isEmpty(text)) {
            throw formatError(null);
        }
        return text;
    }

    /**
     * The server's own error (code != 0) becomes an ApiException with its code and message. An
     * expired session, a version that must be upgraded and a failing service concern the whole
     * app, which hears of them on the repositories' buses too.
     */
    public void check(HttpResponseBean bean) {
        if (bean == null) {
            throw formatError(null);
        }
        if (!bean.isSuccess()) {
            if (bean.code == HttpResponseBean.CODE_AUTH) {
                // The session ended on the server: sign out with the "session expired" toast.
                com.calvenia.datacenter.repository.VerifyRepository.getInstance().logout(1);
            } else if (bean.code == HttpResponseBean.CODE_NEED_UPGRADE) {
                CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(bean.android));
            } else if (bean.code == HttpResponseBean.CODE_SERVICE_ERROR) {
                CommonRepository.getInstance().getEventBus().post(new ServiceExceptionEvent());
            }
            throw new ApiException(bean.msg, bean.code, null);
        }
    }

    public ApiException formatError(Throwable cause) {
        return new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_response_format_error),
                getUrl()), -3, cause);
    }

    /** A full URL is used as it is; a path goes under the API address. */
    static String resolveUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = Api.baseUrl();
        if (base == null) {
            throw new ApiException("No server config address for " + path, -2, null);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
