/*
 * Checks when the upgrade dialog appears and what it shows, both from the launch's version check
 * and from NeedUpgradeEvent posted on CommonRepository's event bus. Each test sets the stub
 * server's offer or posts a bean, launches through UpgradeTestBase, and finds the showing dialog
 * with upgradeDialog(). Browser-mode tests register a viewer for http URLs, so the VIEW intent
 * resolves and lands in the outside list, where its data string shows which URL was chosen. A
 * mandatory upgrade hides cancel, and UpgradeDialogManager keeps at most one dialog per activity
 * in its dialogs map.
 */
package com.calvenia.vpn.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.Upgrades;

/** The upgrade dialog from the splash's version check, and its browser mode. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest extends UpgradeTestBase {

    @Test
    public void splashShowsOfferedUpgradeAndCancelGoesOnToMain() throws Exception {
        server.state.upgrades.offer("2.0.0", "Faster servers", false, false, null);
        launch();
        waitFor(() -> upgradeDialog() != null);
        AppUpgradeDialog dialog = upgradeDialog();
        // The dialog appears over the splash screen, before main is reached.
        assertTrue(top instanceof SplashActivity);
        // The version is shown with a "V" prefix.
        assertEquals("V2.0.0", dialog.versionView.getText().toString());
        assertEquals("Faster servers", dialog.contentView.getText().toString());
        assertTrue(dialog.serviceView.getText().length() > 0);
        assertEquals(View.VISIBLE, dialog.cancelView.getVisibility());

        // Cancelling a non-mandatory offer lets the launch go on to MainActivity and dismisses the
        // dialog.
        click(dialog.cancelView);
        waitFor(() -> top instanceof MainActivity);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void currentVersionOffersNoUpgrade() throws Exception {
        // Offering the installed versionName leads straight to main with no dialog.
        server.state.upgrades.offer(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, "", false, false, null);
        launch();
        waitFor(() -> top instanceof MainActivity);
        assertNull(upgradeDialog());
    }

    @Test
    public void mandatoryUpgradeHasNoCancelAndOneDialogPerActivity() throws Exception {
        launch();
        waitFor(() -> top instanceof MainActivity);
        AndroidBean bean = new AndroidBean();
        bean.version_name = "3.0.0";
        bean.must = true;
        bean.download_urls = Collections.singletonList(server.url() + Upgrades.APK_PATH);
        // Posted after main is up, so the dialog comes from the event, not from the launch check.
        CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(bean));
        waitFor(() -> upgradeDialog() != null);
        AppUpgradeDialog first = upgradeDialog();
        assertEquals(View.GONE, first.cancelView.getVisibility());

        // The same upgrade again keeps the dialog; another one replaces it.
        CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(bean));
        // A condition that is already true still runs the looper once, so the repeated event is
        // handled before the check.
        waitFor(() -> true);
        // The same bean posted again leaves the existing dialog in place.
        assertSame(first, upgradeDialog());
        AndroidBean newer = new AndroidBean();
        newer.version_name = "3.0.1";
        // This bean has no must flag and carries a different version, so it replaces the mandatory
        // dialog.
        newer.download_urls = bean.download_urls;
        CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(newer));
        waitFor(() -> upgradeDialog() != first);
        assertFalse(first.isShowing());
        assertEquals("V3.0.1", upgradeDialog().versionView.getText().toString());

        // Destroyed with the dialog still up, the activity takes its entry with it.
        topController.pause().stop().destroy();
        // Destroying the activity removes its key from the manager's dialogs map.
        assertFalse(UpgradeDialogManager.instance.dialogs.containsKey(top));
    }

    @Test
    public void browserModeOpensFirstAnsweringUrl() throws Exception {
        // Only the scheme is registered, with no type, since browser mode opens plain http URLs.
        installViewer("http", null);
        String broken = server.url() + "/download/missing.apk";
        String working = server.url() + Upgrades.APK_PATH;
        // The fourth argument true puts the offer in browser mode, with a URL that fails listed
        // before one that answers.
        server.state.upgrades.offer("2.0.0", "notes", false, true, Arrays.asList(broken, working));
        launch();
        waitFor(() -> upgradeDialog() != null);
        click(upgradeDialog().confirmButton);
        waitFor(() -> !outside.isEmpty());
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        // The opened URL is the working one, so failing URLs are skipped in list order.
        assertEquals(working, outside.get(0).getDataString());
    }

    @Test
    public void browserModeFallsBackToFirstUrlOrToastsWhenNone() throws Exception {
        installViewer("http", null);
        String broken = server.url() + "/download/missing.apk";
        // Neither URL answers, so the fallback applies.
        server.state.upgrades.offer("2.0.0", "notes", false, true, Arrays.asList(broken, broken + "2"));
        launch();
        waitFor(() -> upgradeDialog() != null);
        click(upgradeDialog().confirmButton);
        waitFor(() -> !outside.isEmpty());
        // With no URL answering, the first listed URL is opened anyway.
        assertEquals(broken, outside.get(0).getDataString());

        AndroidBean none = new AndroidBean();
        none.version_name = "2.0.1";
        none.open_by_browser = true;
        // An empty list leaves nothing to open: a toast appears, no second outside intent is
        // added, and the dialog stays up.
        none.download_urls = Collections.emptyList();
        CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(none));
        waitFor(() -> upgradeDialog() != null && upgradeDialog().bean == none);
        click(upgradeDialog().confirmButton);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(com.stridedrift.silver.R.string.app_upgrade_failed_url_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, outside.size());
        assertNotNull(upgradeDialog());
    }
}
