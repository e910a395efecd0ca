/*
 * Gives each row of the balance log list its margins in pixels. It converts the dp values with the
 * host activity's display density on every layout pass.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Balance log rows sit 16dp from the sides, with 12dp above the first row and 8dp between rows.
 */
public final class BalanceItemDecoration extends RecyclerView.ItemDecoration {
    public final BalanceDetailActivity activity;

    public BalanceItemDecoration(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        float density = activity.getResources().getDisplayMetrics().density;
        int position = parent.getChildAdapterPosition(view);
        // Each offset is dp times density, cut down by the int cast. At density 2.75, 16dp gives
        // 44px, 12dp gives 33px and 8dp gives 22px.
        outRect.left = (int) (16 * density);
        outRect.right = (int) (16 * density);
        outRect.top = (int) ((position == 0 ? 12 : 8) * density);
    }
}
