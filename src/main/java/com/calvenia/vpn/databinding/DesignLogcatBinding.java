/*
 * Abstract binding base for the log screen layout. It holds the two views, fixed at construction,
 * plus the design and running values. Subclasses store those values through the abstract setters,
 * and the getters read them back.
 */
package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.AppRecyclerView;

/**
 * Binding of layout design_logcat (the Clash log screen), variables "self" (the design) and
 * "streaming". One observed field: the design's surface (its insets).
 */
public abstract class DesignLogcatBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final AppRecyclerView recyclerView;

    protected Design design;
    protected boolean running;

    protected DesignLogcatBinding(DataBindingComponent bindingComponent, View root,
                                  ActivityBarLayout activityBarLayout, AppRecyclerView recyclerView) {
        // The 1 passed here is the count of observed fields that ViewDataBinding tracks for this
        // layout.
        super(bindingComponent, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.recyclerView = recyclerView;
    }

    public Design getDesign() {
        return design;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * This setter accepts only a LogcatDesign, while getDesign returns the wider Design type.
     */
    public abstract void setDesign(LogcatDesign design);

    public abstract void setRunning(boolean running);
}
