/*
 * Checks the orders screen reached from the Mine tab against orders seeded straight into the stub
 * shop. start builds a ShopApp with a signed-in user, adds four orders (unpaid, from an in-app
 * store, paid partly from the balance, cancelled) and one redeemed card key, then opens the Mine
 * tab, taps its orders row and waits for OrderActivity. Each page's list lives in a fragment found
 * by tag; list(page, count) waits until that list holds count rows and the last one is bound, so
 * row views exist before assertRow or a click reads them.
 */
package com.calvenia.vpn.shop;

import static com.calvenia.vpn.shop.ShopApp.click;
import static com.calvenia.vpn.shop.ShopApp.clickRow;
import static com.calvenia.vpn.shop.ShopApp.dialog;
import static com.calvenia.vpn.shop.ShopApp.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderCardKeyDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopState;

/** The orders screen from the Mine tab: shop orders by status, cancel, and the card-key records. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    ShopApp app;
    ShopState shop;
    OrderActivity orders;

    @Before
    public void start() throws Exception {
        // The empty hook leaves the stub state as ShopApp sets it up; the orders are added below.
        app = new ShopApp(state -> { });
        shop = app.server.state.shop;
        // The test's own orders: one unpaid, one from an in-app store, one paid (the test's call), one cancelled.
        order(101, "time");
        order(102, "google_time");
        // Paid partly from the balance: the gateway asked what the balance left.
        ShopState.Order paid = order(103, "time");
        paid.balancePay = 4;
        paid.gatewayPay = 85.99;
        shop.markPaid(paid, "paid_gateway");
        order(201, "traffic").invoiceStatus = "cancelled";
        // Card key KEY-1 is tied to plan 202 and redeemed by the user, giving the one "200 GB"
        // record on the card-key tab.
        shop.cardKeys.put("KEY-1", 202L);
        shop.redeem(app.user.id, "KEY-1");
        ((MainActivity) app.top).mineTab.performClick();
        click(((MainActivity) app.top).mineFragment.orderLayout);
        app.await(() -> app.top instanceof OrderActivity);
        orders = (OrderActivity) app.top;
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Builds an order for the signed-in user with the gateway paying the plan's full price;
     * shop.order stores it and returns the stored order.
     */
    ShopState.Order order(long plan, String from) {
        ShopState.Order order = new ShopState.Order();
        order.userId = app.user.id;
        order.plan = shop.plan(plan);
        order.gatewayPay = order.plan.price;
        order.shop = from;
        return shop.order(order);
    }

    /** The list of a page, once it holds that many rows. */
    RecyclerView list(int page, int count) throws Exception {
        app.await(() -> list(page) != null && list(page).getAdapter().getItemCount() == count
                && list(page).findViewHolderForAdapterPosition(count - 1) != null);
        return list(page);
    }

    RecyclerView list(int page) {
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" plus its item id; a page
        // that was never created, or has no view yet, gives null.
        Fragment fragment = orders.getSupportFragmentManager().findFragmentByTag("f" + page);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv_order);
    }

    /**
     * Checks a row's status text and colour, its root height in dp converted to px, and the cancel
     * button's visibility.
     */
    void assertRow(RecyclerView list, int position, int status, int color, int height, int cancel) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(app.top.getString(status), text(row, R.id.tv_status));
        assertEquals(app.top.getColor(color), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(SizeUtils.dp2px(height), row.findViewById(R.id.cl_root).getLayoutParams().height);
        assertEquals(cancel, row.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void ordersShowByStatusAndAnUnpaidOneCancels() throws Exception {
        RecyclerView list = list(0, 4);
        // Newest first: cancelled, paid, in-app store, unpaid.
        assertRow(list, 0, R.string.app_order_status_canceled, R.color.app_order_status_canceled, 96, View.GONE);
        assertRow(list, 1, R.string.app_order_status_carried, R.color.app_order_status_paid, 96, View.GONE);
        // Both unpaid rows are 130 dp tall, but only the order from the app's own shop, in row 3,
        // offers a cancel button.
        assertRow(list, 2, R.string.app_order_status_unpaid, R.color.app_order_status_unpaid, 130, View.GONE);
        assertRow(list, 3, R.string.app_order_status_unpaid, R.color.app_order_status_unpaid, 130, View.VISIBLE);
        clickRow(list, 1);
        app.await(() -> dialog() instanceof OrderDialog);
        OrderDialog paid = (OrderDialog) dialog();
        assertEquals("12 months", paid.nameText.getText().toString());
        assertEquals("-$4.00", paid.balancePayPriceText.getText().toString());
        assertEquals("$85.99", paid.payPriceText.getText().toString());
        dialog().dismiss();
        click(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_cancel));
        app.await(() -> dialog() instanceof CommonWhiteDialog);
        click(((CommonWhiteDialog) dialog()).confirmButton);
        // The stub order keyed 5001 is the one in row 3 that was cancelled.
        app.await(() -> "cancelled".equals(shop.orders.get(5001L).invoiceStatus));
        // The list refreshes on its own; the wait holds until row 3 is bound again and reads as
        // cancelled.
        app.await(() -> list.findViewHolderForAdapterPosition(3) != null && app.top.getString(R.string.app_order_status_canceled)
                .equals(text(list.findViewHolderForAdapterPosition(3).itemView, R.id.tv_status)));
    }

    @Test
    public void cardKeyTabListsTheRecords() throws Exception {
        // Waits for the orders page to load first, so the tab switch starts from a settled screen.
        list(0, 4);
        click(orders.cardKeyTab);
        RecyclerView list = list(1, 1);
        assertEquals(View.VISIBLE, orders.cardKeyIndicator.getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("200 GB", text(row, R.id.tv_name));
        assertEquals(app.top.getString(R.string.app_order_status_carried), text(row, R.id.tv_status));
        clickRow(list, 0);
        app.await(() -> dialog() instanceof OrderCardKeyDialog);
        assertEquals("200 GB", ((OrderCardKeyDialog) dialog()).nameView.getText().toString());
    }
}
