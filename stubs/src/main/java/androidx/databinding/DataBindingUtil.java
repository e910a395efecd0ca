// Stand-in for androidx.databinding.DataBindingUtil (data-binding runtime): inflates a layout and
// returns its generated binding, or binds a root view that is already inflated. The layout is
// recognised by its root tag "layout/<name>_0", which the bound layouts carry.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private static DataBinderMapper mapper;
    private static int bindingTagId;

    private DataBindingUtil() {
    }

    private static synchronized DataBinderMapper mapper() {
        if (mapper == null) {
            mapper = new DataBinderMapperImpl();
        }
        return mapper;
    }

    /**
     * Inflates layoutId and binds it. With attachToParent the inflater returns the parent, so the
     * binding is made for the child just added.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        boolean useChild = parent != null && attachToParent;
        int start = useChild ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChild) {
            view = parent.getChildAt(start);
        }
        return bind(null, view, layoutId);
    }

    /** Returns the binding already made for root, or makes one from the layout named by its tag. */
    public static <T extends ViewDataBinding> T bind(View root) {
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        int layoutId = mapper().getLayoutId((String) tag);
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        }
        return bind(null, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        return (T) mapper().getDataBinder(component, root, layoutId);
    }

    /**
     * The binding a generated binding stored on its root with setTag(R.id.dataBinding, this). The
     * id is looked up by name in the app's resources, as these stand-ins have no R of their own.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        if (view == null) {
            return null;
        }
        int id = bindingTagId;
        if (id == 0) {
            id = view.getResources().getIdentifier("dataBinding", "id", view.getContext().getPackageName());
            bindingTagId = id;
        }
        if (id == 0) {
            return null;
        }
        Object binding = view.getTag(id);
        return binding instanceof ViewDataBinding ? (T) binding : null;
    }
}
