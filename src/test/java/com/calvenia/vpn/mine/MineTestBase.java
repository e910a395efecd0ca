package com.calvenia.vpn.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.calvenia.vpn.login.LoginTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Accounts;

/**
 * Starts the stub server and the app from its launcher (consent given) to the Mine tab, with the
 * API config as this test's server answers it (the start-up may have run in an earlier test).
 */
public abstract class MineTestBase extends LoginTestBase {
    @Before
    public void loadConfig() {
        reloadConfig();
    }

    /** A user with a name, an email and a password (a guest has none of them). */
    protected Accounts.User newUser(String name, boolean guest) {
        Accounts.User user = state.accounts.create();
        user.guest = guest;
        if (!guest) {
            user.account = name;
            user.email = name + "@example.com";
            state.accounts.setPassword(user, "secret123");
        }
        return user;
    }

    protected Accounts.User signIn(String name, boolean guest) throws Exception {
        return signIn(newUser(name, guest));
    }

    /** Signs a user in; the header shows the user once the info's event reached the main thread. */
    @Override
    protected Accounts.User signIn(Accounts.User user) throws Exception {
        super.signIn(user);
        waitFor(() -> mine.usernameText.getVisibility() == View.VISIBLE);
        return user;
    }

    /** A browser for http links, as a phone has. */
    protected void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(top.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(top.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Lays a view out at a phone's width, as a shown window would. */
    protected static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
