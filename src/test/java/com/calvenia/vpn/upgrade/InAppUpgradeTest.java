/*
 * Drives the upgrade dialog's confirm button through the notification permission request, the APK
 * download with its progress, and the install intent, on top of UpgradeTestBase's launch against
 * the stub server. showDialog registers a viewer for content URIs of the APK type so the install
 * intent resolves, then offers the upgrade and records every confirm-button text into labels.
 * nextInstall waits for that intent among the captured outside intents. It then checks the
 * FileProvider authority and read grant, and maps the URI path back to the file under the app's
 * files directory. The stub server's APK request count tells a fresh download from a reused file.
 */
package com.calvenia.vpn.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.LocalNotificationActivity;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The in-app upgrade: permission, download with its progress, the install through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpgradeTest extends UpgradeTestBase {
    /**
     * The package MIME type, used both in the viewer's filter and to pick the install intent out
     * of the captured outside intents.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Texts are collected in the order the button shows them, and each test starts with an empty
     * list because JUnit builds a fresh instance per test.
     */
    private final List<String> labels = new ArrayList<>();

    /** Launches with an upgrade offered and records what the dialog's confirm button says. */
    private AppUpgradeDialog showDialog(boolean must, List<String> urls) throws Exception {
        // Registers an app that views content URIs of the APK type, so the install intent has
        // somewhere to go.
        installViewer("content", APK);
        server.state.upgrades.offer("2.0.0", "notes", must, false, urls);
        launch();
        waitFor(() -> upgradeDialog() != null);
        AppUpgradeDialog dialog = upgradeDialog();
        // The watcher is attached after the dialog is shown, so the button's initial text is never
        // recorded. Only texts set after confirm appear.
        dialog.confirmButton.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        return dialog;
    }

    /** The installer's intent: the APK through the FileProvider, readable by the installer; returns the file. */
    private File nextInstall() throws Exception {
        waitFor(() -> outside.stream().anyMatch(i -> APK.equals(i.getType())));
        Intent install = outside.remove(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider path is turned back into a file path, for example "/download/apk/x.apk"
        // becomes the files directory plus "/app/download/apk/x.apk". The ^ anchor replaces only a
        // leading segment.
        return new File(install.getData().getPath().replaceFirst("^/download/", app.getFilesDir() + "/app/download/"));
    }

    @Test
    public void downloadShowsProgressAndNotificationThenInstalls() throws Exception {
        AppUpgradeDialog dialog = showDialog(false, null);
        click(dialog.confirmButton);
        // API 33+: the notification permission is asked first; the user allows it.
        waitFor(() -> shadowOf(top).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted and the result is then delivered by hand, with grant result 0
        // meaning granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        top.onRequestPermissionsResult(shadowOf(top).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});

        File apk = nextInstall();
        // Progress starts at "0%" and passes "100%" before the install intent is sent.
        assertEquals("0%", labels.get(0));
        assertTrue(labels.contains("100%"));
        assertEquals(View.GONE, dialog.cancelView.getVisibility());
        assertArrayEquals(server.state.upgrades.apk, Files.readAllBytes(apk.toPath()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is looked up with no tag and id -2.
        Notification shown = shadowOf(notifications).getNotification(null, -2);
        assertEquals("default", shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(LocalNotificationActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Back in the app, the notification goes.
        Robolectric.buildActivity(LocalNotificationActivity.class).setup();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void brokenUrlEndsInRetryWithCancelUnlessMandatory() throws Exception {
        // Granted up front, so no permission request comes between the click and the download.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The stub server does not serve this path, so the download fails.
        String broken = server.url() + "/download/missing.apk";
        AppUpgradeDialog dialog = showDialog(false, Collections.singletonList(broken));
        click(dialog.confirmButton);
        String retry = app.getString(com.stridedrift.silver.R.string.app_common_retry);
        waitFor(() -> retry.equals(dialog.confirmButton.getText().toString()));
        assertTrue(dialog.confirmButton.isEnabled());
        assertEquals(View.VISIBLE, dialog.cancelView.getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed download leaves no notification behind.
        assertEquals(0, shadowOf(notifications).size());

        AndroidBean must = new AndroidBean();
        must.version_name = "2.0.1";
        must.must = true;
        must.download_urls = Collections.singletonList(broken);
        CommonRepository.getInstance().getEventBus().post(new NeedUpgradeEvent(must));
        // Comparing by identity makes sure the new dialog for the mandatory bean is showing, not
        // the earlier one.
        waitFor(() -> upgradeDialog() != null && upgradeDialog().bean == must);
        AppUpgradeDialog mustDialog = upgradeDialog();
        click(mustDialog.confirmButton);
        waitFor(() -> retry.equals(mustDialog.confirmButton.getText().toString()));
        // For a mandatory upgrade the retry state still hides cancel.
        assertEquals(View.GONE, mustDialog.cancelView.getVisibility());
    }

    @Test
    public void missingFileStartsAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A mandatory offer, so the dialog stays up after the install intent and confirm can be
        // tapped again.
        AppUpgradeDialog dialog = showDialog(true, null);
        click(dialog.confirmButton);
        File apk = nextInstall();
        // Once the downloaded file is deleted, the next confirm fetches it again, which the second
        // APK request confirms.
        assertTrue(apk.delete());
        click(dialog.confirmButton);
        nextInstall();
        assertTrue(apk.exists());
        assertEquals(2, server.state.upgrades.apkRequests);
    }
}
