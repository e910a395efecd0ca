/*
 * Each navigation method builds an Intent and passes it to startWithInterceptors. That method runs
 * interceptChain and then, on the main thread, maps the result through a RouteFunction that
 * carries the intent and optional launcher. interceptChain calls each registered
 * IRouterInterceptor in list order: the first directly and each later one through flatMap, so a
 * stage runs only after the previous Single succeeds. openUri first checks that some app can
 * handle the link and shows a message instead when none can. handleServiceAction runs only the
 * interceptors for a service-action intent, then opens the service web page.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.LinkedList;

/**
 * Opens app screens and external links, passing each intent through the
 * registered interceptors first.
 */
public final class RouterImpl implements IRouter {
    public static RouterImpl INSTANCE;
    /**
     * Built from the package name when the class loads, so the action string is specific to this
     * app.
     */
    public static final String ACTION_TO_SERVICE =
            Utils.getApp().getPackageName() + ".action_to_service";

    /**
     * A raw list whose entries interceptChain casts to IRouter.IRouterInterceptor, so any other
     * type added here fails at that cast.
     */
    public final LinkedList interceptors = new LinkedList();

    /**
     * Creates the shared router on the first call and returns that same object afterwards.
     */
    public static RouterImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RouterImpl();
        }
        return INSTANCE;
    }

    /**
     * Navigate to the app home page
     */
    public final void navigateToMain() {
        final Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and finishes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void navigateToMainWithArgs() {
        final Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // Same as navigateToMain, except the intent carries the extras that
        // MainActivity.createArgs prepares.
        intent.putExtras(MainActivity.createArgs());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final Single interceptChain(
            Activity
                    currentActivity, Intent intent
    ) {
        final LinkedList interceptors        = this.interceptors;
        // With no interceptors, the chain succeeds at once with Optional.EMPTY, so navigation goes
        // ahead without delay.
        if (interceptors.isEmpty()) {
            return Single.just(Optional.EMPTY);
        }

        Single interceptChain = null;

        for (Object entry : interceptors) {
            final IRouter.IRouterInterceptor interceptor = (IRouter.IRouterInterceptor)entry;
            // For interceptors A, B and C, A.intercept(intent) starts the chain, then B and C are
            // chained by flatMap in turn; an error at any stage ends the chain, and later stages
            // never run.
            if (interceptChain == null) {
                interceptChain = interceptor.intercept(intent);
            } else {
                interceptChain =
                        interceptChain.flatMap(new RouteFunction(interceptor, currentActivity, intent));
            }
        }
        return interceptChain;
    }

    public final void startWithInterceptors(
            Activity currentActivity,
            Intent
                    intent,
            ActivityResultLauncher activityResultLauncher
    ) {
        // Interceptors may finish on other threads, so observeOn moves the final mapping step onto
        // the main thread.
        final Single interceptChain = interceptChain(currentActivity, intent)
                .observeOn(AndroidSchedulers.mainThread());

        final Single resultSingle =
                interceptChain
                        .map(new RouteFunction(activityResultLauncher, intent));
        // The UNBOUND scope ties the subscription to no lifecycle; both consumers are empty, so
        // the result and any error from the chain are ignored.
        AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(resultSingle)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    public final void openUri(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // resolveActivity returns null when no installed activity can handle this ACTION_VIEW
        // intent.
        if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            // no browser has been installed
            final String noBrowserFoundMessage =
                    I18nUtil
                            .format(
                                    Utils.getApp()
                                            .getString(R.string.app_browser_not_found_dialog_content),
                                    uri.toString()
                            );
            Activity foregroundActivity = ActivityUtils.getTopActivity();
            // Without a foreground activity there is nothing to host a dialog, so a toast shows
            // the message instead.
            if (foregroundActivity == null) {
                CentralHub.getService(IToast.class).show(noBrowserFoundMessage);
            } else {
                final CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(foregroundActivity);
                commonWhiteDialog.setContent(noBrowserFoundMessage);
                // The dialog offers only a confirm button that dismisses it, and it cannot be
                // cancelled, so the user has to confirm it.
                commonWhiteDialog.hideCancelButton();
                commonWhiteDialog.setCancelable(false);
                commonWhiteDialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                                                  @Override
                                                  public void onCancel(@NonNull CommonWhiteDialog dialog) {
                                                  }

                                                  @Override
                                                  public void onConfirm(@NonNull CommonWhiteDialog dialog) {
                                                      dialog.dismiss();
                                                  }
                                              };
                commonWhiteDialog.show();
            }
            // Returns here so an intent that nothing can handle is never started.
            return;
        }
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void openUrl(String urlString) {
        // Uri.parse does not validate its input; a link that no app can handle ends in the
        // not-found message above.
        openUri(Uri.parse(urlString));
    }

    public final void navigateToInvite() {
        final Intent intent = new Intent(Utils.getApp(), InviteActivity.class);
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void navigateToPayQRCode(String payType, String payTypeTitle, String paySession, String imgUrl) {
        final Intent intent = new Intent(Utils.getApp(), PayQRCodeActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString(PayQRCodeActivity.EXTRA_IMG, imgUrl);
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_TYPE, payType);
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_TYPE_TITLE, payTypeTitle);
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_SESSION, paySession);
        intent.putExtras(bundle);
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void handleServiceAction() {
        final Intent intent = new Intent(ACTION_TO_SERVICE);
        // Unlike startWithInterceptors, there is no RouteFunction step, so the intent itself is
        // never started; on success, PendingRouteSubscriber.accept opens the service page instead.
        final Single serviceChain = interceptChain(ActivityUtils.getTopActivity(), intent)
                .observeOn(AndroidSchedulers.mainThread());
        AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(serviceChain)
                .subscribe(new PendingRouteSubscriber(this), Functions.emptyConsumer());
    }

    public final void navigateToShop() {
        final Intent intent = new Intent(Utils.getApp(), ShopActivity.class);
        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void navigateToWeb(String urlString, String titleString) {
        // The URL and title reach WebActivity as intent extras under its EXTRA_URL and EXTRA_TITLE
        // keys.
        final Intent intent = new Intent(Utils.getApp(), WebActivity.class);

        final Bundle bundle = new Bundle();
        bundle.putString(WebActivity.EXTRA_URL, urlString);
        bundle.putString(WebActivity.EXTRA_TITLE, titleString);
        intent.putExtras(bundle);

        startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }
}
