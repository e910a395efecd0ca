package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout dialog_fetch_status (a progress indicator and a status text); it has no
 * variables.
 */
public abstract class DialogFetchStatusBinding extends ViewDataBinding {
    protected DialogFetchStatusBinding(Object bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, root, localFieldCount);
    }
}
