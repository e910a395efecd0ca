package com.calvenia.vpn.manager;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.vpn.service.RouterImpl;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Small static helpers the screens share: binding a request to a lifecycle, moving it off the main
 * thread, showing the loading dialog around it, and reading input fields. Each role has one name:
 * bindLifecycle, subscribeIo, withLoading, getText, isEmpty, isBlank, getApiConfigProxy,
 * saveLoginInfo, openService.
 */
public final class ConfigManager {

    private ConfigManager() {
    }

    /**
     * Binds the Single to a lifecycle, so it is disposed when the lifecycle reaches the given
     * event. The owner may be a Lifecycle or a LifecycleOwner (an activity, a fragment or its view
     * owner).
     */
    public static <T> SingleSubscribeProxy<T> bindLifecycle(Object owner, Lifecycle.Event event, Single<T> single) {
        Lifecycle lifecycle = owner instanceof Lifecycle
                ? (Lifecycle) owner : ((LifecycleOwner) owner).getLifecycle();
        return single.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, event)));
    }

    /**
     * Runs the request on the IO scheduler. Callers pick the thread they observe on.
     */
    public static Single subscribeIo(Single single) {
        return single.subscribeOn(Schedulers.io());
    }

    /**
     * Shows the loading dialog while the Single runs, then runs it on the IO scheduler.
     */
    public static Single withLoading(Single single) {
        return subscribeIo(single).compose(new LoadingSingleTransformer());
    }

    /**
     * The trimmed text of an input, never null.
     */
    public static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * True when the input holds nothing (spaces count as text).
     */
    public static boolean isEmpty(EditText editText) {
        return editText.getText() == null || editText.getText().length() == 0;
    }

    /**
     * True when the input holds nothing but spaces.
     */
    public static boolean isBlank(EditText editText) {
        return getText(editText).isEmpty();
    }

    /**
     * The holder of the API config (the server's app settings).
     */
    public static ApiConfigProxy getApiConfigProxy() {
        return ApiConfigProxy.getInstance();
    }

    /**
     * Keeps the session a login or registration answered with.
     */
    public static void saveLoginInfo(LoginBean bean) {
        VerifyRepository.getInstance().login(bean);
    }

    /**
     * Opens customer service from a tapped link.
     */
    public static void openService(View widget) {
        RouterImpl.getInstance().handleServiceAction();
    }
}
