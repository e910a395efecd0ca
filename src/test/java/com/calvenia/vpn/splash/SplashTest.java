/*
 * Runs the splash sequence from the launcher against a fresh stub server: privacy consent, the
 * statement, config fetch, version check, then the main screen. consented() stores consent and
 * today's statement so a launch skips both dialogs, and deadAddress() gives a config address that
 * refuses connections for the failure tests. Most steps use the same dialog class, so each
 * awaitDialog() call passes the previous dialog to wait for a new one. awaitStarted() returns
 * intents without starting them, so opening the privacy page leaves the splash screen in place.
 */
package com.calvenia.vpn.splash;

import static com.calvenia.vpn.splash.SplashApp.click;
import static com.calvenia.vpn.splash.SplashApp.dialog;
import static com.calvenia.vpn.splash.SplashApp.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** The splash steps from the launcher: install, privacy, statement, config, version, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private SplashApp app;

    @Before
    public void setUp() throws Exception {
        // A new server and host per test; no activity runs until launch() or start().
        app = new SplashApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void freshInstallAgreesAndConfirmsThroughConfigAndVersionToMain() throws Exception {
        app.launch();
        CommonWhiteDialog privacy = app.awaitDialog(CommonWhiteDialog.class, null);
        assertEquals(string(R.string.app_privacy_policy_dialog_title), privacy.titleView.getText().toString());
        // The config is still null, so nothing has been fetched while the dialog waits for an
        // answer.
        assertNull("nothing is fetched before consent", ApiConfigProxy.getInstance().config);
        // Neither back nor an outside touch may dismiss the consent dialog.
        privacy.onBackPressed();
        assertTrue(privacy.isShowing());
        assertFalse(shadowOf(privacy).isCancelableOnTouchOutside());

        // The two links: primary colour, no underline; the privacy policy opens in the web page.
        Spanned text = (Spanned) privacy.contentView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        TextPaint paint = new TextPaint();
        // updateDrawState applies the link's style to a blank paint, so its colour and underline
        // can be read back.
        links[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(ContextCompat.getColor(app.top, R.color.uikit_color_light_primary), paint.getColor());
        // The intent is only returned by awaitStarted(), not started, so the privacy dialog stays
        // showing.
        links[1].onClick(privacy.contentView);
        Intent web = app.awaitStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.server.url() + "/pages/privacy.html", web.getStringExtra(WebActivity.EXTRA_URL));

        click(privacy.confirmButton);
        // Consent is stored at the tap, before the statement is even shown.
        assertTrue(AppProxy.getInstance().appConfig.isPrivacyAgreed());
        // Passing privacy makes the wait skip it while it is still the latest dialog.
        CommonWhiteDialog statement = app.awaitDialog(CommonWhiteDialog.class, privacy);
        assertTrue(statement.contentView.getText().toString().contains(string(R.string.app_name)));
        click(statement.confirmButton);

        app.await(() -> app.top instanceof MainActivity);
        // Config is fetched only after consent, and the address that answered is kept as the last
        // success.
        assertTrue(ApiConfigProxy.getInstance().config != null);
        assertEquals(app.server.url() + "/config", AppProxy.getInstance().appConfig.getLastSuccessServerConfigUrl());
    }

    @Test
    public void refusingPrivacyLeavesTheApp() throws Exception {
        app.launch();
        // Cancel closes the app and stores no consent.
        click(app.awaitDialog(CommonWhiteDialog.class, null).cancelButton);
        assertTrue(app.top.isFinishing());
        assertFalse(AppProxy.getInstance().appConfig.isPrivacyAgreed());
    }

    @Test
    public void statementAlreadyShownTodayIsNotShownAgain() throws Exception {
        // Marks consent and today's statement, so the launch must reach the main screen with no
        // question dialog at all.
        app.consented();
        app.launch();
        app.await(() -> app.top instanceof MainActivity);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof CommonWhiteDialog);
        }
    }

    @Test
    public void installFailureRetriesAndComesBackOnReattach() throws Exception {
        // getAndDecrement returns 2, then 1, then 0, so the first two runs throw and the third
        // returns true.
        AtomicInteger failures = new AtomicInteger(2);
        // Scheduled before launch, so the splash finds the install job and its failure.
        InstallHelperImpl.instance.schedule(Single.fromCallable(() -> {
            if (failures.getAndDecrement() > 0) {
                throw new IOException("disk full");
            }
            return true;
        }).subscribeOn(Schedulers.io())).subscribe();
        app.launch();
        CommonWhiteDialog error = app.awaitDialog(CommonWhiteDialog.class, null);
        assertEquals(string(R.string.app_splash_install_error), error.contentView.getText().toString());
        // The first install error has no cancel button.
        assertEquals(View.GONE, error.cancelButton.getVisibility());

        // A new splash screen (the old one gone) gets the dialog again.
        app.controller.pause().stop().destroy();
        // A second launch after the old splash is destroyed, awaiting a dialog other than the old
        // one.
        app.launch();
        error = app.awaitDialog(CommonWhiteDialog.class, error);
        click(error.confirmButton);
        error = app.awaitDialog(CommonWhiteDialog.class, error);
        // After a retry, the error offers customer service as its cancel choice.
        assertEquals(string(R.string.app_common_service), error.cancelButton.getText().toString());
        assertEquals(View.VISIBLE, error.cancelButton.getVisibility());

        click(error.confirmButton);
        // Once the two failures are used up the retry succeeds and the flow moves on to the
        // privacy dialog.
        CommonWhiteDialog privacy = app.awaitDialog(CommonWhiteDialog.class, error);
        assertEquals(string(R.string.app_privacy_policy_dialog_title), privacy.titleView.getText().toString());
    }

    @Test
    public void configFailureRetriesThenTypedAddressRecovers() throws Exception {
        app.consented();
        // deadAddress() started and stopped a server, so nothing answers at that address.
        AppProxy.getInstance().setServerConfigUrl(SplashApp.deadAddress());
        app.launch();
        CommonWhiteDialog error = app.awaitDialog(CommonWhiteDialog.class, null);
        assertEquals(string(R.string.app_splash_configure_error), error.contentView.getText().toString());
        assertEquals(View.GONE, error.cancelButton.getVisibility());
        click(error.confirmButton);
        error = app.awaitDialog(CommonWhiteDialog.class, error);
        // After one retry the error gains a visible cancel button.
        assertEquals(View.VISIBLE, error.cancelButton.getVisibility());

        // A long press on the error text opens the config address entry.
        error.contentView.performLongClick();
        ReloadConfigDialog reload = app.awaitDialog(ReloadConfigDialog.class, null);
        // Confirm stays disabled until the address field has text.
        assertFalse(reload.confirmButton.isEnabled());
        String address = app.server.url() + "/config";
        reload.addressInput.setText(address);
        assertTrue(reload.confirmButton.isEnabled());
        click(reload.confirmButton);

        app.await(() -> app.top instanceof MainActivity);
        assertEquals(address, AppProxy.getInstance().appConfig.getServerConfigUrl());
        // The typed address is stored both as the current config address and as the last one that
        // worked.
        assertEquals(address, AppProxy.getInstance().appConfig.getLastSuccessServerConfigUrl());
    }

    @Test
    public void versionCheckFailureRetries() throws Exception {
        app.consented();
        // Configs cached by an earlier start; the server config address now doesn't answer.
        CommonRepository.fetchApiConfig().blockingGet();
        CommonRepository.fetchTestConfig().blockingGet();
        AppProxy.getInstance().setServerConfigUrl(SplashApp.deadAddress());
        app.launch();
        CommonWhiteDialog error = app.awaitDialog(CommonWhiteDialog.class, null);
        // The configs fetched above let the config step pass, so the error comes from the version
        // check instead.
        assertEquals(string(R.string.app_splash_edition_error), error.contentView.getText().toString());

        // Points the address back at the live server before the retry, so confirming can reach the
        // main screen.
        AppProxy.getInstance().setServerConfigUrl(app.server.url() + "/config");
        click(error.confirmButton);
        app.await(() -> app.top instanceof MainActivity);
    }

    @Test
    public void availableUpgradeShowsTheUpgradeDialog() throws Exception {
        app.consented();
        Map<String, Object> android = new LinkedHashMap<>();
        android.put("version_name", "9.9.9");
        android.put("content", "Faster connections");
        // The server now reports a newer Android version with release notes.
        app.server.state.latestAndroid = android;
        app.launch();
        app.awaitDialog(AppUpgradeDialog.class, null);
        // The upgrade dialog holds the launch on the splash screen.
        assertTrue(app.top instanceof SplashActivity);
    }
}
