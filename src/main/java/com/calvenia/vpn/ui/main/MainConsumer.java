package com.calvenia.vpn.ui.main;

import android.net.Uri;
import android.view.View;

import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.h5.beans.CredentialsBean;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * Results for the main tabs: 0 the card-exchange info (the exchange row is offered once the
 * server answers), 1 the login flow result (1 signed in, 0 not; the header follows through the
 * self-info event), 2 the H5 credentials of a banner that needs login (the page opens with
 * them).
 */
public final class MainConsumer implements Consumer<Object> {

    public final Object target;
    public final int kind;

    public MainConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                MineFragment fragment = (MineFragment) target;
                fragment.exchangeLayout.setVisibility(View.VISIBLE);
                return;
            }
            case 1:
                // MineFragment listens for SelfInfoChangedEvent, which the login already posted.
                return;
            default: {
                BannersV2Bean.BannerBean.BrowserBean browser = (BannersV2Bean.BannerBean.BrowserBean) target;
                CredentialsBean credentials = (CredentialsBean) value;
                String url = Uri.parse(browser.getJump_path()).buildUpon()
                        .appendQueryParameter("credentials", credentials.getCredentials())
                        .build().toString();
                RouterImpl.getInstance().openUrl(url);
            }
        }
    }
}
