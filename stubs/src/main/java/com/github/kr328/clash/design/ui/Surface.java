// Stand-in for Clash for Android's design.ui.Surface: the observable state a screen's bindings
// read, here the window insets. Setting new insets notifies property id 1 (BR.insets in
// com.calvenia.vpn.DataBinderMapperImpl.InnerBrLookup), so bound layouts re-pad themselves.
package com.github.kr328.clash.design.ui;

import androidx.databinding.BaseObservable;

public class Surface extends BaseObservable {
    public static final int BR_INSETS = 1;

    private Insets insets = Insets.EMPTY;

    public Insets getInsets() {
        return insets;
    }

    /** Equal insets are not announced again. */
    public void setInsets(Insets insets) {
        if (insets == null) {
            insets = Insets.EMPTY;
        }
        if (insets.equals(this.insets)) {
            return;
        }
        this.insets = insets;
        notifyPropertyChanged(BR_INSETS);
    }
}
