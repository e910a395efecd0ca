/*
 * Calls RouterImpl from a running screen and checks what it starts or shows. Before each test,
 * SplashApp points the app at a stub server and starts WebActivity on the local service page,
 * giving the router a current activity. awaitStarted() returns the next intent the app asks for
 * without starting it, so each test can read its component and extras. Dialog tests read the
 * latest shown dialog and check how it may be closed.
 */
package com.calvenia.vpn.splash;

import static com.calvenia.vpn.splash.SplashApp.click;
import static com.calvenia.vpn.splash.SplashApp.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The router's jobs, from a screen of the app (the customer-service page). */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * The address the service action must open; customerServiceOpensTheLocalPage also opens the
     * asset at this path directly.
     */
    private static final String SERVICE_PAGE = "https://appassets.androidplatform.net/assets/app/service/index.html";
    private SplashApp app;

    @Before
    public void setUp() throws Exception {
        app = new SplashApp();
        // Started directly rather than from the launcher, so no splash steps run first.
        app.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, SERVICE_PAGE));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void urlNothingCanOpenShowsTheNoBrowserDialog() throws Exception {
        // No activity in the test's package manager handles this address, so the router falls back
        // to its dialog.
        RouterImpl.getInstance().openUrl("https://example.com/help");
        CommonWhiteDialog dialog = app.awaitDialog(CommonWhiteDialog.class, null);
        assertTrue(dialog.contentView.getText().toString().contains("https://example.com/help"));
        // With no cancel button and back ignored, confirm is the only way to close it.
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        click(dialog.confirmButton);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customerServiceOpensTheLocalPage() throws Exception {
        RouterImpl.getInstance().handleServiceAction();
        Intent web = app.awaitStarted();
        assertEquals(SERVICE_PAGE, web.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(string(R.string.app_common_service), web.getStringExtra(WebActivity.EXTRA_TITLE));
        // open() throws if the asset isn't packaged, failing the test; close() releases the
        // stream.
        app.top.getAssets().open("app/service/index.html").close();
    }

    @Test
    public void screenThatNeedsSignInOpensLoginFirst() throws Exception {
        // No user is signed in here, so the interceptors start the login screen instead of the
        // wallet.
        RouterImpl.getInstance().startWithInterceptors(app.top, new Intent(app.top, WalletActivity.class), null);
        assertEquals(LoginActivity.class.getName(), app.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void payQrCodeGetsItsArgumentsUnderTheirKeys() throws Exception {
        // The image argument is null, so the intent gets no EXTRA_IMG value.
        RouterImpl.getInstance().navigateToPayQRCode("union_pay", "UnionPay", "session-1", null);
        Intent qr = app.awaitStarted();
        assertEquals("union_pay", qr.getStringExtra(PayQRCodeActivity.EXTRA_PAY_TYPE));
        assertEquals("UnionPay", qr.getStringExtra(PayQRCodeActivity.EXTRA_PAY_TYPE_TITLE));
        assertEquals("session-1", qr.getStringExtra(PayQRCodeActivity.EXTRA_PAY_SESSION));
        assertNull(qr.getStringExtra(PayQRCodeActivity.EXTRA_IMG));
    }

    @Test
    public void serviceExceptionAlertShowsOncePerActivity() throws Exception {
        ServiceExceptionManager.getInstance().show();
        ServiceExceptionManager.getInstance().show();
        // Runs the posted work, so both show() calls have taken effect before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Two calls on the same activity yield a single shown dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        CommonWhiteDialog alert = (CommonWhiteDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.app_service_exception_dialog_content), alert.contentView.getText().toString());
        // Back does not dismiss this alert.
        alert.onBackPressed();
        assertTrue(alert.isShowing());
    }
}
