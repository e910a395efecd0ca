package com.calvenia.vpn.manager;

import android.content.ComponentName;
import android.content.Intent;

import com.calvenia.centralhub.services.IRouter;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.service.MigrationImpl;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Router interceptor: every route waits for the data migration, and a route to a screen in PATHS
 * also needs a logged-in user, so the login screen opens first when nobody is. The route goes on
 * only when the login succeeds.
 */
public final class CheckLoginInterceptor implements IRouter.IRouterInterceptor {
    /** Class names of the screens that need a logged-in user. */
    public static final Set<String> PATHS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.calvenia.vpn.ui.WalletActivity",
            "com.calvenia.vpn.ui.WithdrawActivity",
            "com.calvenia.vpn.ui.WithdrawOrderActivity",
            "com.calvenia.vpn.ui.BalanceDetailActivity",
            "com.calvenia.vpn.ui.RebateDetailActivity",
            "com.calvenia.vpn.ui.TrafficActivity",
            "com.calvenia.vpn.ui.order.OrderActivity",
            "com.calvenia.vpn.ui.invite.InviteActivity",
            "com.calvenia.vpn.ui.InviteDetailActivity",
            "com.calvenia.vpn.ui.ChangePasswordActivity",
            "com.calvenia.vpn.ui.SetPasswordActivity",
            "com.calvenia.vpn.ui.LinkAccountActivity")));

    @Override
    public Single intercept(Intent intent) {
        Single waitMigration = MigrationImpl.instance == null
                ? Single.just(com.calvenia.core.Optional.EMPTY) : MigrationImpl.instance.waitForMigration();
        ComponentName component = intent.getComponent();
        if (component == null || !PATHS.contains(component.getClassName())) {
            return waitMigration;
        }
        return waitMigration
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ignored -> {
                    if (VerifyRepository.getInstance().loggedIn) {
                        return Single.just(1);
                    }
                    return LoginManager.getInstance().login().map(result -> {
                        if (result != 1) {
                            throw new ApiException("login required", -1, null);
                        }
                        return result;
                    });
                });
    }
}
