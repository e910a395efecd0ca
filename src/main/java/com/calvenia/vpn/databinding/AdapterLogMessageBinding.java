/*
 * Abstract data-binding base for one log row: it keeps the bound LogMessage, which a subclass
 * stores through setMessage for getMessage to read.
 */
package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.core.model.LogMessage;

/**
 * Binding of layout adapter_log_message (one Clash log row), variable "message".
 */
public abstract class AdapterLogMessageBinding extends ViewDataBinding {
    protected LogMessage message;

    /**
     * The arguments reach ViewDataBinding in a different order, with root before localFieldCount.
     */
    protected AdapterLogMessageBinding(Object bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, root, localFieldCount);
    }

    public LogMessage getMessage() {
        return message;
    }

    public abstract void setMessage(LogMessage message);
}
