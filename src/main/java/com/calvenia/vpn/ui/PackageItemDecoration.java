/*
 * Adds a gap of about one dp, in pixels, below each package row but the last. Which row is last is
 * decided per row from the adapter's current count.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a thin gap under every row except the last so rows read as separate entries.
 */
public final class PackageItemDecoration extends RecyclerView.ItemDecoration {

    public final int gap;

    public PackageItemDecoration(AccessControlPackageActivity activity) {
        // Density is rounded and kept at 1px or more: 0.75 rounds to 1, and 2.625 rounds to 3.
        gap = Math.max(1, Math.round(activity.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A view being removed has NO_POSITION and gets no gap.
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.bottom = gap;
        }
    }
}
