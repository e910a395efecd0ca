package com.calvenia.uikit.util;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

/**
 * Adapter child-view click listener (buttons inside a row) that drops repeated clicks within
 * 500 ms.
 */
public interface ThrottleOnItemChildClickListener extends OnItemChildClickListener {
    @Override
    default void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (ThrottleUtil.isValidClick(this)) {
            onThrottleItemChildClick(position);
        }
    }

    void onThrottleItemChildClick(int position);
}
