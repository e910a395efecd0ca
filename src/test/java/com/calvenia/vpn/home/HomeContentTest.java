/*
 * Covers the Home tab's content against the stub server: the notice ticker and its one-time popup,
 * the three banners, the lottery draw answers, and how generic server answers for an upgrade, a
 * service failure and the account info reach the screen. Each test starts from HomeTestBase's
 * state, on the Home tab with the server list loaded, and drives it with click, waitFor and
 * dialog. The server's answers are steered by changing server.state before the tap that sends the
 * request.
 */
package com.calvenia.vpn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.calvenia.vpn.manager.notice.NoticeItemView;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class HomeContentTest extends HomeTestBase {
    /**
     * The ticker's current notice is its last child view; an empty string stands for no child yet,
     * so the waits below can compare strings without a null check.
     */
    private String notice() {
        return home.noticePlayer.contentLayout.getChildCount() == 0 ? "" : text((NoticeItemView)
                home.noticePlayer.contentLayout.getChildAt(home.noticePlayer.contentLayout.getChildCount() - 1));
    }

    @Test
    public void tickerPlaysNoticesInTurnAndThePopupShowsOnce() throws Exception {
        // Only the notice marked to pop up is shown in the dialog queue.
        NoticeDialog popup = dialog(NoticeDialog.class);
        assertEquals(2, popup.notice.getId());
        // The count runs over every dialog shown so far, so a second popup would fail this even if
        // it were already closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).count());
        click(popup.findViewById(R.id.btn_confirm));
        assertFalse(popup.isShowing());

        waitFor(() -> home.noticePlayer.getVisibility() == View.VISIBLE && !notice().isEmpty());
        // Each notice slides in and stays 3 s before the next one.
        String first = notice();
        waitFor(() -> !notice().equals(first));
        String second = notice();
        long shownAt = SystemClock.uptimeMillis();
        // The ticker holds two notices, so whichever came first, the second is the other one.
        assertEquals("Welcome".equals(first) ? "Maintenance tonight" : "Welcome", second);
        waitFor(() -> !notice().equals(second));
        // SystemClock is the looper clock that waitFor moves 100 ms a round, so this measures
        // simulated time: at least 30 rounds between changes.
        assertTrue(SystemClock.uptimeMillis() - shownAt >= 3000);
        // After the second notice the ticker wraps round to the first.
        assertEquals(first, notice());

        click(home.noticePlayer);
        // A tap on the ticker opens a dialog for the notice that is playing.
        assertEquals(home.noticePlayer.getPlayingNotice(), dialog(NoticeDialog.class).notice);
    }

    private void clickBanner(int index) throws Exception {
        // Auto loop is stopped so the page can't move between scrolling to it and clicking it.
        home.banner.isAutoLoop(false);
        int position = index + 1; // the looping banner puts a copy of the last item first
        // Index 0 becomes adapter position 1; with no smooth scroll, the holder turns up after the
        // next layout.
        home.banner.setCurrentItem(position, false);
        RecyclerView pages = (RecyclerView) home.banner.getViewPager2().getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(position) != null);
        click(pages.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void bannersOpenTheShopTheInvitesAndALoggedInPage() throws Exception {
        Accounts.User user = signIn();
        waitFor(() -> home.banner.getVisibility() == View.VISIBLE);
        assertEquals(3, home.banner.getRealCount());

        clickBanner(0);
        // Peeking waits without taking the intent; getNextStartedActivity then removes it, so the
        // next banner's check sees only its own start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ShopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickBanner(1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InviteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The page that needs login opens with the user's H5 credentials (no browser here: the
        // app says so, naming the URL).
        clickBanner(2);
        CommonWhiteDialog noBrowser = dialog(CommonWhiteDialog.class);
        // The stub's credentials for this very user must appear in the URL the alert shows.
        assertTrue(text(noBrowser.contentView).contains("credentials=" + server.state.home.credentials.get(user.id)));
    }

    @Test
    public void drawShowsThePrizeThenCompletedThenNotDuring() throws Exception {
        // Signed out, the server refuses: a toast, no dialog.
        click(findLottery());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(latest(LotterySuccessDialog.class));

        signIn();
        click(findLottery());
        LotterySuccessDialog success = dialog(LotterySuccessDialog.class);
        // The prize title appears in the text and is one of the stub's prizes, and the rule text
        // is the stub's as given.
        assertTrue(text(success.contentText).contains(success.title));
        assertTrue(server.state.home.prizes.contains(success.title));
        assertEquals(server.state.home.lotteryRule, text(success.ruleContentView));
        // The card grows to its full size as the background plays.
        waitFor(() -> success.contentLayout.getScaleX() == 1f);
        click(success.confirmButton);
        assertFalse(success.isShowing());

        // A second draw by the same user is answered as completed; once the stub closes the
        // lottery, as not running.
        click(findLottery());
        assertNotNull(dialog(LotteryCompletedDialog.class));
        server.state.home.lotteryOpen = false;
        click(findLottery());
        assertNotNull(dialog(LotteryNotDuringDialog.class));
    }

    private View findLottery() {
        return home.getView().findViewById(R.id.btn_lottery);
    }

    @Test
    public void mustUpgradeAnswerOpensTheUpgradeDialogInSession() throws Exception {
        synchronized (server.state) {
            // The lottery tap only carries the request; the stub answers it with the queued
            // upgrade offer, whose must flag is checked below.
            server.state.upgrades.offer("2.0.0", "notes", true, false, null);
        }
        click(findLottery());
        AppUpgradeDialog upgrade = dialog(AppUpgradeDialog.class);
        assertEquals("2.0.0", upgrade.bean.getVersionName());
        assertTrue(upgrade.bean.getMust());
    }

    @Test
    public void serviceErrorAnswerShowsOneAlertThatConfirmCloses() throws Exception {
        // From here on the stub answers requests with a service error.
        server.state.serviceDown = true;
        click(findLottery());
        CommonWhiteDialog alert = dialog(CommonWhiteDialog.class);
        assertEquals(app.getString(R.string.app_service_exception_dialog_content), text(alert.contentView));
        // The request's own error toast; a second failing request adds no second alert.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        int toasts = ShadowToast.shownToastCount();
        click(findLottery());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Two failures give one alert, counted over every dialog shown so far.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonWhiteDialog).count());
        click(alert.confirmButton);
        assertFalse(alert.isShowing());

        // A later error alerts again; destroyed with that alert up, the activity takes its entry.
        click(findLottery());
        // ServiceExceptionManager keys the open alert by its activity, and destroying MainActivity
        // removes that key.
        waitFor(() -> ServiceExceptionManager.instance.dialogs.containsKey(main));
        mainController.pause().stop().destroy();
        assertFalse(ServiceExceptionManager.instance.dialogs.containsKey(main));
    }

    @Test
    public void accountStateFollowsAccountInfoAndLogout() throws Exception {
        assertEquals(app.getString(R.string.app_home_account_inactive), text(home.accountStateText));
        // A login or a purchase reloads the account info: here a plan that runs a day more.
        AccountInfoBean account = new AccountInfoBean();
        // A day is 86,400,000 ms, so the plan expires 24 h after now.
        account.expire_time = System.currentTimeMillis() + 86400000L;
        // The bean goes straight in, as a loaded answer would, with no request.
        SelfRepository.getInstance().onAccountInfoLoaded(account);
        waitFor(() -> text(home.accountStateText).equals(app.getString(R.string.app_home_account_active)));

        // A logout forgets the user's info.
        SelfRepository.getInstance().clear();
        waitFor(() -> text(home.accountStateText).equals(app.getString(R.string.app_home_account_inactive)));
    }
}
