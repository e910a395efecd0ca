/*
 * Shows one LogMessage in a three-view row: the level's enum name, the time formatted as
 * HH:mm:ss.SSS in the preferred locale, and the message text. setMessage stores the message, sets
 * dirty bit 1 and asks for a rebind, while the constructor sets bit 2 so the first pass always
 * runs. executeBindings takes and clears the dirty flags under the instance lock and rewrites all
 * three views when either bit is set. A null message, level or time leaves the matching view with
 * null text.
 */
package com.calvenia.vpn.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.github.kr328.clash.common.compat.ResourceKt;
import com.github.kr328.clash.core.model.LogMessage;
import com.stridedrift.silver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterLogMessageBindingImpl extends AdapterLogMessageBinding {

    /**
     * Bit 1 means the message changed and bit 2 means the first pass is pending; it is read and
     * written only under the instance lock.
     */
    public long dirtyFlags;
    public final TextView levelView;
    public final TextView messageView;
    public final TextView timeView;

    public AdapterLogMessageBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(view));
    }

    private AdapterLogMessageBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        super(dataBindingComponent, 0, view);
        // All bits are set while the views are looked up; the value is then narrowed to bit 2
        // below.
        this.dirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) objArr[0];
        linearLayout.setTag(null);
        TextView levelView = (TextView) objArr[1];
        this.levelView = levelView;
        levelView.setTag(null);
        TextView timeView = (TextView) objArr[2];
        this.timeView = timeView;
        timeView.setTag(null);
        TextView messageView = (TextView) objArr[3];
        this.messageView = messageView;
        messageView.setTag(null);
        // Tagging the root with this binding lets the data binding library find the binding again
        // from the view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    private static Object[] mapBindings(View view) {
        // Four slots, filled from the layout's binding tags: 0 is the row layout, then the level,
        // time and message views.
        Object[] objArr = new Object[4];
        ViewDataBinding.mapBindings(view, objArr, null, true);
        return objArr;
    }

    @Override
    public final void executeBindings() {
        long dirty;
        Date date;
        String messageText;
        String timeText;
        LogMessage.Level level;
        // Taking and clearing the flags in one locked step means a setMessage that lands during
        // this pass sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LogMessage logMessage = message;
        // 3 covers both bits; on the first pass dirty is 2, so 2 & 3 = 2 and the views are written
        // even before any message is set.
        long changed = dirty & 3;
        String levelText = null;
        if (changed != 0) {
            if (logMessage != null) {
                level = logMessage.getLevel();
                date = logMessage.getTime();
                messageText = logMessage.getMessage();
            } else {
                level = null;
                date = null;
                messageText = null;
            }
            if (level != null) {
                levelText = level.name();
            }
            // A new formatter is built on each pass, using the locale read from the root view's
            // configuration; a time of 13:05:09 plus 42 ms shows as 13:05:09.042.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", ResourceKt.getPreferredLocale(mRoot.getContext().getResources().getConfiguration()));
            timeText = date == null ? null : simpleDateFormat.format(date);
        } else {
            timeText = null;
            messageText = null;
        }
        if (changed != 0) {
            TextViewBindingAdapter.setText(this.levelView, levelText);
            TextViewBindingAdapter.setText(this.timeView, timeText);
            TextViewBindingAdapter.setText(this.messageView, messageText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int fieldId, Object object) {
        // No observable fields are registered, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    public final void setMessage(LogMessage logMessage) {
        this.message = logMessage;
        synchronized (this) {
            // The bit must be set before requestRebind so the scheduled pass sees the change.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }
}
