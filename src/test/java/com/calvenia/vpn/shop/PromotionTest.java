/*
 * Checks the buy-VIP promotion dialog that the main screen shows while the stub server's promotion
 * flag is on: its two goods rows, their rule text, and that confirming opens the shop.
 */
package com.calvenia.vpn.shop;

import static com.calvenia.vpn.shop.ShopApp.click;
import static com.calvenia.vpn.shop.ShopApp.dialog;
import static com.calvenia.vpn.shop.ShopApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buy-VIP promotion, queued on the main screen while the server runs it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Test
    public void thePromotionListsItsGoodsAndLeadsToTheShop() throws Exception {
        // Set in the set-up consumer, which runs before sign-in and launch, so the main screen
        // sees the promotion on its first load.
        ShopApp app = new ShopApp(state -> state.shop.promotionOn = true);
        try {
            app.await(() -> dialog() instanceof BuyVipActivityDialog);
            BuyVipActivityDialog promotion = (BuyVipActivityDialog) dialog();
            RecyclerView rows = promotion.contentList;
            // Waiting for row 1's holder ensures both rows are laid out before their text is read.
            app.await(() -> rows.findViewHolderForAdapterPosition(1) != null);
            assertEquals(2, rows.getAdapter().getItemCount());
            String first = text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_rule);
            assertTrue(first, first.contains("1 month") && first.contains("7 days"));
            // A row without a reward still shows what to buy.
            assertTrue(text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_rule).contains("12 months"));
            click(promotion.confirmButton);
            app.await(() -> app.top instanceof ShopActivity);
        } finally {
            // Stopped in finally because this class has no @After, so a failed assertion still
            // shuts the server.
            app.stop();
        }
    }
}
