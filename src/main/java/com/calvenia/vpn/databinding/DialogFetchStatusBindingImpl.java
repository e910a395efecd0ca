/*
 * Binding for a fetch-status dialog layout whose progress indicator and text view have ids but no
 * binding expressions, so a pass has nothing to write. executeBindings only clears the dirty
 * flags, and no field change is observed.
 */
package com.calvenia.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.stridedrift.silver.R;

public class DialogFetchStatusBindingImpl extends DialogFetchStatusBinding {

    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // These put the two views into slots 1 and 2 of the binding's view array.
        sparseIntArray.put(R.id.progress_indicator, 1);
        sparseIntArray.put(R.id.text, 2);
    }

    /**
     * The arguments pass straight to the superclass, and no rebind is requested here.
     */
    public DialogFetchStatusBindingImpl(Object bindingComponent, int localFieldCount, View root) {
        super(bindingComponent, localFieldCount, root);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // With no expressions to evaluate, a pass only resets the flags so hasPendingBindings
            // turns false.
            this.dirtyFlags = 0;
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
        return false;
    }
}
