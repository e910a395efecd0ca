// Stand-in for Clash for Android's design.Design: the base of a screen's view logic, holding its
// context and the Surface that its bindings observe.
package com.github.kr328.clash.design;

import android.content.Context;

import com.github.kr328.clash.design.ui.Surface;

public abstract class Design {
    public final Context context;
    private final Surface surface = new Surface();

    protected Design(Context context) {
        this.context = context;
    }

    public Surface getSurface() {
        return surface;
    }
}
