package com.calvenia.common.services;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.datacenter.repository.VerifyRepository;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The headers that tell the server which device, platform, app version and language ask. */
public class HttpHeaderImpl implements IHttpHeader {
    public static HttpHeaderImpl instance;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Device-Id", CentralHub.getService(IDeviceId.class).getDeviceId());
        headers.put("X-Platform", "android");
        headers.put("X-App-Version", String.valueOf(AppUtils.getAppVersionCode()));
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        // The session's token; left out (null) while nobody is signed in.
        headers.put(VerifyRepository.HEADER_TOKEN, VerifyRepository.getInstance().token);
        return headers;
    }
}
