/*
 * Tests the shop screen through ShopApp: which tabs and plan lists show for each shop config, the
 * plan confirmation sheet with coupons, and order submission. openShop() writes the time and
 * traffic flags into the stub's config before the app starts, then opens the shop; plans() finds
 * whichever plan list is showing. The coupon tests add codes to server state and use check() to
 * type and apply them, then read the price fields and the server's order. @After stops whichever
 * app the test built last.
 */
package com.calvenia.vpn.shop;

import static com.calvenia.vpn.shop.ShopApp.click;
import static com.calvenia.vpn.shop.ShopApp.dialog;
import static com.calvenia.vpn.shop.ShopApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopState;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    ShopApp app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Waits for plans only when at least one tab is on; with both off no list shows, so
     * openShop(false, false) returns plans() without waiting.
     */
    RecyclerView openShop(boolean time, boolean traffic) throws Exception {
        app = new ShopApp(state -> state.apiConfig.put("shop", Map.of("time", time, "traffic", traffic)));
        return app.openShop(time || traffic);
    }

    /**
     * Searched again on each call, as switching tabs changes which list is showing.
     */
    RecyclerView plans() {
        return app.plans();
    }

    @Test
    public void shopTabsListTheServersPlansAndLinkTheOrders() throws Exception {
        RecyclerView list = openShop(true, true);
        ShopActivity shop = (ShopActivity) app.top;
        assertEquals(View.VISIBLE, shop.tabLayout.getVisibility());
        // The time tab lists three plans, the first being "1 month".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1 month", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        click(shop.trafficTab);
        // Waits for the count to change, since the traffic list replaces the time list only after
        // the looper runs.
        app.await(() -> plans() != null && plans().getAdapter().getItemCount() == 2);
        assertEquals("50 GB", text(plans().findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        click(shop.orderButton);
        app.await(() -> app.top instanceof OrderActivity);
    }

    @Test
    public void shopTabsFollowTheConfig() throws Exception {
        RecyclerView list = openShop(false, true);
        // With one tab on, the tab bar is hidden and that tab's plans show directly.
        assertEquals(View.GONE, ((ShopActivity) app.top).tabLayout.getVisibility());
        assertEquals("50 GB", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        // Stops the first server before openShop() builds a second app, which the @After stop then
        // shuts.
        app.stop();
        openShop(false, false);
        // With both tabs off, the whole content pager is hidden.
        assertEquals(View.GONE, app.top.findViewById(R.id.vp_content).getVisibility());
    }

    /**
     * Types a code and taps check; click() idles 600 ms first, so repeated checks pass the click
     * throttle.
     */
    static void check(PayConfirmDialog sheet, String code) {
        sheet.codeInput.setText(code);
        click(sheet.checkButton);
    }

    @Test
    public void buyingAPlanAppliesTheCouponAndSubmitsTheOrder() throws Exception {
        openShop(true, true);
        // Added after the shop opens but before the sheet, since the code is only looked up when
        // checked.
        app.server.state.shop.coupons.put("SAVE5", 5.0);
        PayConfirmDialog sheet = app.confirm(0);
        assertEquals("1 month", sheet.nameText.getText().toString());
        assertTrue(sheet.priceText.getText().toString().endsWith("9.99"));
        assertTrue(sheet.originPriceText.getText().toString().endsWith("12.99"));
        assertEquals("9.99", sheet.finalPriceText.getText().toString());
        check(sheet, "SAVE5");
        // 9.99 less the 5.0 coupon gives 4.99, shown once the server's answer arrives.
        app.await(() -> sheet.finalPriceText.getText().toString().equals("4.99"));
        assertEquals(View.VISIBLE, sheet.discountLayout.getVisibility());
        // A cleared coupon restores the price, as no coupon is sent then.
        check(sheet, "");
        // Read without waiting, as the price goes back as soon as the empty code is checked.
        assertEquals("9.99", sheet.finalPriceText.getText().toString());
        assertEquals(View.GONE, sheet.discountLayout.getVisibility());
        check(sheet, "SAVE5");
        app.await(() -> sheet.finalPriceText.getText().toString().equals("4.99"));
        click(sheet.confirmButton);
        app.await(() -> dialog() instanceof PayTypeDialog);
        // The submitted order carries the discounted amount to pay.
        ShopState.Order order = app.server.state.shop.orders.values().iterator().next();
        assertEquals(4.99, order.gatewayPay, 0.001);
        assertEquals("unpaid", order.invoiceStatus);
        // The pay types offered for 4.99: USDT starts at 10.
        PayTypeDialog types = (PayTypeDialog) dialog();
        assertEquals(2, types.adapter.getItemCount());
        assertEquals("alipay", ((PayTypesV2Bean.PayMethodBean) types.adapter.getItem(0)).getPay_type());
    }

    @Test
    public void aWrongCouponShowsTheError() throws Exception {
        openShop(true, true);
        PayConfirmDialog sheet = app.confirm(1);
        check(sheet, "NOPE");
        app.await(() -> "Invalid coupon".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The failed check leaves plan 1's full price of 26.99.
        assertEquals("26.99", sheet.finalPriceText.getText().toString());
    }

    @Test
    public void aPriceCoveredByTheCouponAndTheBalanceCompletesTheOrderAtOnce() throws Exception {
        app = new ShopApp(state -> { });
        // Credited before the shop opens, so the balance is in place when the sheet loads.
        app.server.state.wallet.credit(app.user.id, 10.0, "Rebate");
        app.openShop(true);
        app.server.state.shop.coupons.put("SAVE5", 5.0);
        PayConfirmDialog sheet = app.confirm(0);
        check(sheet, "SAVE5");
        app.await(() -> sheet.discountLayout.getVisibility() == View.VISIBLE);
        // 9.99 − 5.0 = 4.99, which the 10.0 balance covers, leaving 0.00 to pay.
        assertEquals("0.00", sheet.finalPriceText.getText().toString());
        click(sheet.confirmButton);
        // A one-slot array, as the lambda below cannot assign a local variable.
        ShopState.Order[] order = new ShopState.Order[1];
        // Polls the order stored under 5001L until the server has moved it past unpaid.
        app.await(() -> (order[0] = app.server.state.shop.orders.get(5001L)) != null && !"unpaid".equals(order[0].invoiceStatus));
        // The balance check below follows from 10.0 − 4.99 = 5.01.
        assertEquals("paid_balance", order[0].invoiceStatus);
        // The wallet paid what the coupon left, no more.
        assertEquals(5.01, app.server.state.wallet.balance(app.user.id), 0.001);
        // The completed order gives its plan: the account info the app loads holds the month.
        assertTrue(SelfRepository.getInstance().loadAccountInfo().blockingGet().expire_time > System.currentTimeMillis());
        app.await(() -> app.top.getString(R.string.app_common_pay_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Nothing is left to pay, so no pay-type list follows the success toast.
        assertFalse(dialog() instanceof PayTypeDialog);
    }
}
