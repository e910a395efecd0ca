package com.calvenia.centralhub.services;

import android.content.Intent;

import io.reactivex.Single;

/** Opens app screens and links; every navigation first passes the registered interceptors. */
public interface IRouter {
    interface IRouterInterceptor {
        /** Succeeds to let the navigation go on; an error stops it. */
        Single intercept(Intent intent);
    }
}
