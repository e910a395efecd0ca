/*
 * Binds the logcat screen: it pads the bar, root and list from the design surface's insets,
 * switches the bottom bar and the scroll-to-end button on the running flag, and wires three
 * buttons. Setters and field callbacks only set dirty bits and ask for a rebind: 1 for a surface
 * field change (field 0), 2 for a new design, 4 for running, 8 for field 1, and 16 for the
 * constructor's first pass. executeBindings then applies only the groups whose bits are set. Every
 * click goes through an OnClickListener carrying id 1, 2 or 3 to _internalCallbackOnClick, which
 * acts on ClashLogManager and the list's adapter.
 */
package com.calvenia.vpn.databinding;

import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.calvenia.vpn.generated.callback.OnClickListener;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.AppRecyclerView;
import com.github.kr328.clash.core.model.LogMessage;
import com.stridedrift.silver.R;

public class DesignLogcatBindingImpl extends DesignLogcatBinding implements OnClickListener.Listener {

    /**
     * Puts the action layout, which has an id but no binding tag, into slot 8 of the array filled
     * by mapBindings.
     */
    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags;
    public final CoordinatorLayout coordinatorLayout;
    public final ImageView clearButton;
    public final ImageView exportButton;
    public final ImageView scrollToEndButton;
    public final LinearLayout bottomLayout;

    /**
     * The three listeners carry source ids 1, 2 and 3, which _internalCallbackOnClick switches on.
     */
    public final OnClickListener clear;

    public final OnClickListener export;

    public final OnClickListener scroll;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.action_layout, 8);
    }

    public DesignLogcatBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view));
    }

    private DesignLogcatBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Slots 2 and 1 go to the superclass as its activityBarLayout and recyclerView fields,
        // which this class later pads and scrolls.
        super(dataBindingComponent, view, (ActivityBarLayout) objArr[2], (AppRecyclerView) objArr[1]);
        this.dirtyFlags = -1;
        FrameLayout frameLayout = (FrameLayout) objArr[8];
        this.activityBarLayout.setTag(null);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) objArr[0];
        this.coordinatorLayout = coordinatorLayout;
        coordinatorLayout.setTag(null);
        RelativeLayout relativeLayout = (RelativeLayout) objArr[3];
        relativeLayout.setTag(null);
        LinearLayout linearLayout = (LinearLayout) objArr[4];
        this.bottomLayout = linearLayout;
        linearLayout.setTag(null);
        ImageView clearButton = (ImageView) objArr[5];
        this.clearButton = clearButton;
        clearButton.setTag(null);
        ImageView exportButton = (ImageView) objArr[6];
        this.exportButton = exportButton;
        exportButton.setTag(null);
        ImageView scrollToEndButton = (ImageView) objArr[7];
        this.scrollToEndButton = scrollToEndButton;
        scrollToEndButton.setTag(null);
        this.recyclerView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // The listeners are built before requestRebind, so the first pass (bit 16) attaches
        // non-null listeners.
        this.scroll = new OnClickListener(this, 3);
        this.clear = new OnClickListener(this, 1);
        this.export = new OnClickListener(this, 2);
        synchronized (this) {
            // 16 is the only bit that attaches the click listeners, so they are set once, on the
            // first pass.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    private static Object[] mapBindings(DataBindingComponent dataBindingComponent, View view) {
        SparseIntArray sparseIntArray = sViewsWithIds;
        // Nine slots: 0 to 7 come from the layout's binding tags and 8 comes from sViewsWithIds.
        Object[] objArr = new Object[9];
        ViewDataBinding.mapBindings(view, objArr, sparseIntArray, true);
        return objArr;
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Design design = this.design;
        boolean isRunning = this.running;
        int bottomVisibility = View.VISIBLE;
        int insetEnd;
        int insetBottom;
        int insetStart;
        int insetTop;
        float listPaddingTop;
        // 27 is 16 | 8 | 2 | 1: the first pass, a change to field 1, a new design or a surface
        // change all recompute the paddings.
        if ((dirty & 27) != 0) {
            Insets insets = null;
            Surface surface;
            if (design != null) {
                surface = design.getSurface();
            } else {
                surface = null;
            }
            // Registering the surface as local field 0 makes its changes come back through
            // onFieldChange with fieldId 0.
            updateRegistration(0, surface);
            if (surface != null) {
                insets = surface.getInsets();
            }
            if (insets != null) {
                insetEnd = insets.getEnd();
                insetBottom = insets.getBottom();
                insetStart = insets.getStart();
                insetTop = insets.getTop();
            } else {
                // With no design, surface or insets, every padding falls back to zero.
                insetEnd = 0;
                insetTop = 0;
                insetBottom = 0;
                insetStart = 0;
            }
            float topOffset = insetTop;
            // The list starts below the toolbar: for a 112 px toolbar_height and a 24 px top
            // inset, its top padding is 136 px.
            listPaddingTop = this.recyclerView.getResources().getDimension(R.dimen.toolbar_height) + topOffset;
        } else {
            listPaddingTop = 0.0f;
            insetEnd = 0;
            insetTop = 0;
            insetBottom = 0;
            insetStart = 0;
        }
        // 20 is 16 | 4: the first pass or a change to running.
        long runningChanged = dirty & 20;
        int scrollVisibility;
        if (runningChanged != 0) {
            if (runningChanged != 0) {
                dirty |= isRunning ? 320 : 160;
            }
            // When running, the scroll button shows and the bottom bar hides; when not running,
            // the bottom bar shows and the scroll button is gone. For example, setRunning(true)
            // sets bit 4, and this pass hides bottomLayout and shows scrollToEndButton.
            scrollVisibility = isRunning ? View.VISIBLE : View.GONE;
            if (isRunning) {
                bottomVisibility = View.GONE;
            }
        } else {
            // This value is never applied, because the visibility block below runs only when bits
            // 4 or 16 are set.
            scrollVisibility = View.VISIBLE;
        }
        if ((dirty & 27) != 0) {
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, insetTop);
            ViewBindingAdapter.setPaddingStart(this.coordinatorLayout, insetStart);
            ViewBindingAdapter.setPaddingEnd(this.coordinatorLayout, insetEnd);
            ViewBindingAdapter.setPaddingTop(this.recyclerView, listPaddingTop);
            ViewBindingAdapter.setPaddingBottom(this.recyclerView, insetBottom);
        }
        if ((dirty & 20) != 0) {
            this.bottomLayout.setVisibility(bottomVisibility);
            this.scrollToEndButton.setVisibility(scrollVisibility);
        }
        // Only the first pass reaches here, because only the constructor sets bit 16.
        if ((dirty & 16) != 0) {
            this.clearButton.setOnClickListener(this.clear);
            this.exportButton.setOnClickListener(this.export);
            this.scrollToEndButton.setOnClickListener(this.scroll);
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
        Surface surface = (Surface) object;
        // fieldId 0 maps to bit 1 and fieldId 1 to bit 8; both fall in the 27 mask, so either
        // change re-runs the inset padding. Any other id reports no change.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 1) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    public final void setDesign(LogcatDesign logcatDesign) {
        this.design = logcatDesign;
        synchronized (this) {
            // A new design sets bit 2, which re-reads its surface and insets and re-registers the
            // surface on the next pass.
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void setRunning(boolean running) {
        this.running = running;
        synchronized (this) {
            // Bit 4 only drives the two visibility changes on the next pass.
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    /**
     * The three buttons: 1 clears the kept log, 2 shares it as text, 3 scrolls to the newest line.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        switch (sourceId) {
            case 1:
                // After the log is cleared, the adapter is told its whole data set changed so the
                // list redraws empty; with no adapter attached, only the log is cleared.
                ClashLogManager.getInstance().clear();
                if (this.recyclerView.getAdapter() != null) {
                    this.recyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
            case 2: {
                StringBuilder text = new StringBuilder();
                // Each kept message becomes one line of time, level and text, joined by spaces and
                // printed with their toString forms; an empty log still opens the share sheet,
                // with empty text.
                for (LogMessage message : ClashLogManager.getInstance().snapshot()) {
                    text.append(message.getTime()).append(' ').append(message.getLevel()).append(' ')
                            .append(message.getMessage()).append('\n');
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                // The chooser has no title and starts from the clicked view's context.
                view.getContext().startActivity(Intent.createChooser(intent, null));
                break;
            }
            // Id 3 and any other id land here; with 5 items the list scrolls to position 4, and an
            // empty or missing adapter leaves it where it is.
            default:
                if (this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.recyclerView.scrollToPosition(this.recyclerView.getAdapter().getItemCount() - 1);
                }
                break;
        }
    }
}
