package com.calvenia.uikit.util;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * Adapter row-click listener that drops repeated clicks within 500 ms, whichever row is tapped,
 * so one double tap cannot open two dialogs.
 */
public interface ThrottleOnItemClickListener extends OnItemClickListener {
    @Override
    default void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (ThrottleUtil.isValidClick(this)) {
            onThrottleItemClick(position);
        }
    }

    void onThrottleItemClick(int position);
}
