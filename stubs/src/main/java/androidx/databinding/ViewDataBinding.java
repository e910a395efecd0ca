// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime): the base of the
// generated bindings. It finds the bound views of an inflated layout (mapBindings), schedules
// executeBindings on the main thread after a change (requestRebind), and watches observable
// fields used in expressions (updateRegistration -> onFieldChange).
//
// The callers' shapes are kept where they differ from the library: mapBindings fills the array it
// is given, from the root tag, "binding_<n>" tags and the viewsWithIds table (no component or
// included layouts); mapBindings and requestRebind are public because DataBinderMapperImpl, not a
// subclass, calls them; mRoot is protected because a binding reads it; onFieldChange gets the
// property id and the sender (each binding here watches at most one field, so the local field id
// is left out).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    private static Handler mainHandler;

    protected final View mRoot;
    protected final DataBindingComponent mBindingComponent;

    // One slot per observed field of the layout: the observable and the callback registered on it.
    private final Observable[] observed;
    private final FieldListener[] listeners;

    private boolean pendingRebind;
    private boolean executing;

    private final Runnable rebindRunnable = () -> {
        synchronized (ViewDataBinding.this) {
            pendingRebind = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = (DataBindingComponent) bindingComponent;
        this.mRoot = root;
        this.observed = new Observable[localFieldCount];
        this.listeners = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    /** Sets the views from the binding's variables; only the dirty parts need updating. */
    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Called when an observed field changes; true means the views need rebinding. */
    protected abstract boolean onFieldChange(int fieldId, Object object);

    /** Runs executeBindings now if anything is dirty. Call on the main thread. */
    public void executePendingBindings() {
        if (executing) {
            // A change made while binding is picked up by another pass instead of re-entering.
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** Schedules one executePendingBindings on the main thread; repeated calls before it runs merge. */
    public void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        handler().post(rebindRunnable);
    }

    /**
     * Makes local field localFieldId watch the given observable (null stops watching). Returns
     * true if the watched object changed.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        Observable old = observed[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(listeners[localFieldId]);
            listeners[localFieldId] = null;
        }
        observed[localFieldId] = observable;
        if (observable != null) {
            FieldListener listener = new FieldListener(this, observable);
            listeners[localFieldId] = listener;
            observable.addOnPropertyChangedCallback(listener);
        }
        return true;
    }

    /**
     * Walks the view tree under view and puts each bound view into its slot of bindings: the root
     * tagged "layout/<name>_<n>" (when isRoot) and views tagged "binding_<n>" go to slot n; other
     * views whose id is a key of viewsWithIds (may be null) go to the slot it maps to. A slot
     * already filled is kept.
     */
    public static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        boolean indexed = false;
        Object tagObject = view.getTag();
        if (tagObject instanceof String) {
            String tag = (String) tagObject;
            int index = -1;
            if (isRoot && tag.startsWith(LAYOUT_TAG_PREFIX)) {
                index = parseIndex(tag, tag.lastIndexOf('_') + 1);
            } else if (tag.startsWith(BINDING_TAG_PREFIX)) {
                index = parseIndex(tag, BINDING_TAG_PREFIX.length());
            }
            if (index >= 0) {
                if (index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
                indexed = true;
            }
        }
        if (!indexed && viewsWithIds != null) {
            int id = view.getId();
            if (id != View.NO_ID) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** The non-negative number that ends tag from start on, or -1 if there is none. */
    private static int parseIndex(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Holds the binding weakly, so an observable that outlives the screen does not keep its views;
     * once the binding is gone the callback removes itself.
     */
    private static final class FieldListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;
        private final Observable target;

        FieldListener(ViewDataBinding binding, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                target.removeOnPropertyChangedCallback(this);
                return;
            }
            if (owner.onFieldChange(propertyId, sender)) {
                owner.requestRebind();
            }
        }
    }
}
