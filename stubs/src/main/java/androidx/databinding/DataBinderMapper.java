// Stand-in for androidx.databinding.DataBinderMapper (data-binding runtime): maps a layout id and
// its inflated root view to the generated binding, and names the mappers of the libraries a
// module depends on.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** Returns null when the layout is not one of this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Returns the layout id for a root tag such as "layout/design_logcat_0", or 0 if unknown. */
    public abstract int getLayoutId(String tag);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
