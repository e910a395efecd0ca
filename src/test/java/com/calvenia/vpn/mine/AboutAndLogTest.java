/*
 * Tests About, a notice screen and the log screen reached from About. openAbout copies the website
 * and agreement links from the stub server's config into the cached ServerConfigBean and publishes
 * it again before opening About. Later changes to that bean are published the same way and show up
 * on the open screen. The log test feeds ClashLogManager directly and checks the adapter, the
 * laid-out rows, the export chooser and the running-state binding.
 */
package com.calvenia.vpn.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.LogcatActivity;
import com.calvenia.vpn.ui.NotificationActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.github.kr328.clash.core.model.LogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLogTest extends MineTestBase {

    private AboutActivity openAbout() throws Exception {
        // The server config as this test's server answers it (the start-up fetched it once).
        ServerConfigBean config = ServerConfigProxy.getInstance().config;
        config.data.official_website = (String) state.serverConfig().get("official_website");
        config.data.user_agreement = (String) state.serverConfig().get("user_agreement");
        // Publishing the bean again is what the open screens react to; editing its fields alone
        // changes nothing on screen.
        CommonRepository.getInstance().onServerConfigLoaded(config);
        click(mine.aboutLayout);
        waitFor(() -> top instanceof AboutActivity);
        return (AboutActivity) top;
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        AboutActivity about = openAbout();
        // Matches text such as "Version 1.2.3 (45)": a name, then a number in brackets.
        assertTrue(about.versionText.getText().toString().matches("Version .+ \\(\\d+\\)"));
        assertEquals(View.VISIBLE, about.websiteLayout.getVisibility());

        ServerConfigBean config = ServerConfigProxy.getInstance().config;
        // An empty website hides its row on the open About screen once the config is published.
        config.data.official_website = "";
        CommonRepository.getInstance().onServerConfigLoaded(config);
        waitFor(() -> about.websiteLayout.getVisibility() == View.GONE);

        click(about.agreementText);
        waitFor(() -> top instanceof WebActivity);
        // The agreement opens in WebActivity at the server's /pages/agreement.html.
        assertEquals(server.url() + "/pages/agreement.html", top.getIntent().getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void noticeOpensWithItsTitleTimeAndBody() throws Exception {
        NoticesBean.NoticeBean notice = new NoticesBean.NoticeBean();
        notice.title = "Maintenance";
        notice.content = "Servers <b>restart</b> tonight";
        notice.notify_time = System.currentTimeMillis();
        Intent intent = new Intent(top, NotificationActivity.class).putExtra("notification", notice);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals("Maintenance", screen.titleView.getText().toString());
        // The HTML tags in the content are dropped from the shown text.
        assertEquals("Servers restart tonight", screen.contentView.getText().toString());
        // Time is shown in a format like 2024-01-31 23:59:59.
        assertTrue(screen.timeView.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void logScreenStreamsRowsAndClearsAndExports() throws Exception {
        AboutActivity about = openAbout();
        // performClick is called directly, not through click, so the five taps come with no looper
        // time between them.
        for (int i = 0; i < 5; i++) {
            about.ivLogo.performClick();
        }
        waitFor(() -> top instanceof LogcatActivity);
        LogcatActivity log = (LogcatActivity) top;
        DesignLogcatBindingImpl binding = (DesignLogcatBindingImpl) log.binding;
        assertEquals(View.VISIBLE, binding.bottomLayout.getVisibility());
        // Before logging is running, the bottom bar shows and scroll-to-end is hidden;
        // setRunning(true) below swaps them.
        assertEquals(View.GONE, binding.scrollToEndButton.getVisibility());

        // Clearing first makes the added warning the only row.
        ClashLogManager.getInstance().clear();
        ClashLogManager.getInstance().add(new LogMessage(LogMessage.Level.Warning, "dns timeout", new Date()));
        // The count is checked both in the adapter and among the laid-out children, so the row
        // exists as a view before it is read.
        waitFor(() -> log.adapter.getItemCount() == 1 && layout(binding.recyclerView).getChildCount() == 1);
        View row = binding.recyclerView.getChildAt(0);
        // The level name sits in the first child of the row's first child.
        assertEquals("Warning", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(0)).getText().toString());

        click(binding.exportButton);
        Intent chooser = shadowOf(log).getNextStartedActivity();
        // Export starts a chooser whose wrapped send intent has the level, then the message, in
        // its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Warning dns timeout"));

        click(binding.clearButton);
        waitFor(() -> log.adapter.getItemCount() == 0);

        binding.setRunning(true);
        // executePendingBindings applies the running flag at once instead of at the next frame.
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.scrollToEndButton.getVisibility());
        assertEquals(View.GONE, binding.bottomLayout.getVisibility());
    }
}
