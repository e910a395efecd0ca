package com.calvenia.vpn.ui.order;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the order cards: 16dp at the sides, 12dp above the first card and 10dp between cards.
 */
class NormalOrderFragment$3 extends RecyclerView.ItemDecoration {
    public final NormalOrderFragment fragment;

    public NormalOrderFragment$3(NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        int position = parent.getChildAdapterPosition(view);
        outRect.left = (int) (16 * density);
        outRect.right = (int) (16 * density);
        outRect.top = (int) ((position == 0 ? 12 : 10) * density);
        // The last card keeps a gap above the bottom edge.
        outRect.bottom = position == state.getItemCount() - 1 ? (int) (12 * density) : 0;
    }
}
