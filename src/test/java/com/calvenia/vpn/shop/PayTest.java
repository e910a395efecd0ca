/*
 * Drives the shop's payment step through ShopApp against the stub server, one fresh signed-in app
 * per test. start() opens the shop and waits for its plans, and stop() shuts the server down.
 * pay() taps a plan, confirms it, waits for the pay-type list, taps one row and returns the order
 * read from server state. Each test then checks where that pay type leads (a browser intent, the
 * QR screen, an image address or an error toast) and that the order's invoice is still "unpaid".
 */
package com.calvenia.vpn.shop;

import static com.calvenia.vpn.shop.ShopApp.click;
import static com.calvenia.vpn.shop.ShopApp.clickRow;
import static com.calvenia.vpn.shop.ShopApp.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopState;

/** Paying a submitted order by the pay order's open type; the payment stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Rebuilt for each test by start(), so no server, activity or order carries over between
     * tests.
     */
    ShopApp app;

    @Before
    public void start() throws Exception {
        // An empty set-up keeps the stub's default plans and pay types, which the tests pick by
        // row position.
        app = new ShopApp(state -> { });
        // Passing true waits until the plan list has at least one row, so pay() can tap a row
        // straight away.
        app.openShop(true);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Buys a plan and picks a pay type. */
    ShopState.Order pay(int plan, int payType) throws Exception {
        // confirm() taps the plan row and waits for its confirmation sheet; tapping confirm there
        // submits the order.
        click(app.confirm(plan).confirmButton);
        app.await(() -> dialog() instanceof PayTypeDialog);
        PayTypeDialog types = (PayTypeDialog) dialog();
        // Rows are laid out while the looper runs, so waiting for the holder keeps clickRow from
        // finding no row at that position.
        app.await(() -> types.recyclerView.findViewHolderForAdapterPosition(payType) != null);
        clickRow(types.recyclerView, payType);
        // Takes the first order the map yields, which the tests treat as the one pay() just
        // submitted.
        return app.server.state.shop.orders.values().iterator().next();
    }

    @Test
    public void openType2OpensThePayPageAndAsksOnReturn() throws Exception {
        // The phone has a browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // The shadow package manager lets the test register an activity, so the app's view intent
        // can resolve to something.
        ShadowPackageManager packages = shadowOf(app.top.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // With DEFAULT and the http scheme, a VIEW intent for an http address matches this browser
        // activity.
        packages.addIntentFilterForActivity(browser, filter);
        // Plan row 2 with pay-type row 2, the type the test name ties to open type 2.
        ShopState.Order order = pay(2, 2);
        // await() stores started intents that have no component in app.external instead of
        // starting them, which is how the browser launch is seen.
        app.await(() -> !app.external.isEmpty());
        Intent view = app.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.server.url() + "/pay/page?trade_no=" + order.tradeNo, view.getDataString());
        // Back from the browser, the app asks whether paying finished.
        app.controllers.get(app.top).pause().stop().restart().resume();
        app.await(() -> dialog() instanceof CommonWhiteDialog);
        assertTrue(((CommonWhiteDialog) dialog()).contentView.getText().toString()
                .startsWith(app.top.getString(R.string.app_pay_finish_dialog_content1)));
        // Nothing marks the order paid, so the server's copy keeps its unpaid status.
        assertEquals("unpaid", order.invoiceStatus);
    }

    @Test
    public void openType4ShowsTheSessionsQrCodeAndSavesIt() throws Exception {
        // Plan row 0 with pay-type row 0, the type the test name ties to open type 4.
        ShopState.Order order = pay(0, 0);
        app.await(() -> app.top instanceof PayQRCodeActivity);
        PayQRCodeActivity qr = (PayQRCodeActivity) app.top;
        assertEquals("alipay", qr.payType);
        // The session joins pay type, trade number and price with colons; 9.99 is plan 0's price,
        // as ShopTest also checks.
        assertEquals("alipay:" + order.tradeNo + ":9.99", qr.paySession);
        app.await(() -> qr.saveButton.getVisibility() == View.VISIBLE);
        click(qr.saveButton);
        // String.valueOf turns the toast's CharSequence into a String, since String.equals returns
        // false for any other CharSequence type.
        app.await(() -> qr.getString(R.string.app_common_save_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("unpaid", order.invoiceStatus);
    }

    @Test
    public void leavingTheQrCodeAsksOnceAndEndingItAsksNoMore() throws Exception {
        pay(0, 0);
        app.await(() -> app.top instanceof PayQRCodeActivity);
        // The QR activity's controller lets the test drive its lifecycle directly.
        ActivityController<? extends Activity> qr = app.controllers.get(app.top);
        // Left twice without an answer: one question, not two.
        qr.pause().stop().restart().resume();
        qr.pause().stop().restart().resume();
        // asking() counts showing question dialogs, so a duplicate from the second return would
        // make it 2.
        assertEquals(1, asking());
        // Ending the payment closes the screen, which asks nothing more as it stops.
        click(((CommonWhiteDialog) dialog()).confirmButton);
        assertTrue(app.top.isFinishing());
        // Stopping the finishing screen must not raise the question again.
        qr.pause().stop();
        assertEquals(0, asking());
    }

    /**
     * Counts, among every dialog shown so far, those that are question dialogs and still showing;
     * dismissed ones drop out.
     */
    private static long asking() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonWhiteDialog && d.isShowing()).count();
    }

    @Test
    public void openType5ShowsTheImageUrl() throws Exception {
        // Pay-type row 1 gives an image address and no session string.
        ShopState.Order order = pay(0, 1);
        app.await(() -> app.top instanceof PayQRCodeActivity);
        PayQRCodeActivity qr = (PayQRCodeActivity) app.top;
        assertEquals("wechat", qr.payType);
        assertNull(qr.paySession);
        assertEquals(app.server.url() + "/pay/qr.png?trade_no=" + order.tradeNo, qr.imgUrl);
    }

    @Test
    public void anotherOpenTypeShowsTheWrongTypeToast() throws Exception {
        // An open type the app does not handle; changed in server state before pay() asks for the
        // pay types.
        app.server.state.shop.payTypes.get(0).openType = 7;
        pay(0, 0);
        app.await(() -> app.top.getString(R.string.app_shop_wrong_open_pay_type).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
