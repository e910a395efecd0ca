package com.calvenia.datacenter.http;

import com.calvenia.centralhub.services.config.beans.AndroidBean;

/**
 * The server's envelope around every API answer: {"code": 0, "msg": "ok", "data": {...}}. A code
 * other than 0 is an error whose message is msg.
 */
public class HttpResponseBean<T> {
    public static final int CODE_OK = 0;
    /** The server no longer knows the session's token. */
    public static final int CODE_AUTH = 401;
    /** This app version may no longer use the server; android is the upgrade to offer. */
    public static final int CODE_NEED_UPGRADE = 426;
    /** The server's service is failing. */
    public static final int CODE_SERVICE_ERROR = 503;

    public int code;
    public String msg;
    public T data;
    public AndroidBean android;

    public boolean isSuccess() {
        return code == CODE_OK;
    }
}
