/*
 * Resolves data-binding classes for three layouts: log message rows, the logcat screen and the
 * fetch-status dialog. Resource layout IDs are first turned into small internal IDs, and the
 * view's layout tag is then checked before a binding is built. getDataBinder handles resource IDs,
 * getLayoutId maps tag strings back to resource IDs, and collectDependencies lists further mappers
 * that cover other modules. The fetch-status binding is assembled inline, and only this mapper
 * handles the dialog_fetch_status layout.
 */
package com.calvenia.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenia.vpn.databinding.AdapterLogMessageBindingImpl;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.calvenia.vpn.databinding.DialogFetchStatusBindingImpl;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every lookup table here is filled in a static initializer, so the mapper needs no per-instance
 * setup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The internal IDs start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder reads 0 as "not handled here".
     */
    private static final int LAYOUT_ADAPTERLOGMESSAGE = 1;

    private static final int LAYOUT_DESIGNLOGCAT = 2;

    private static final int LAYOUT_DIALOGFETCHSTATUS = 3;

    /**
     * Keys are resource layout IDs and values are the internal IDs used by the switch in
     * getDataBinder.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.stridedrift.silver.R.layout.adapter_log_message, LAYOUT_ADAPTERLOGMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.stridedrift.silver.R.layout.design_logcat, LAYOUT_DESIGNLOGCAT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.stridedrift.silver.R.layout.dialog_fetch_status, LAYOUT_DIALOGFETCHSTATUS);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The capacity of 4 matches the four mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.core.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.service.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout ID this mapper does not know yields 0, which skips the switch and ends in a
        // null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Every handled layout needs its root tag, so an untagged view fails at once instead
            // of being bound wrongly.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ADAPTERLOGMESSAGE: {
                    // The tag must match exactly; a view tagged "layout/design_logcat_0" passed
                    // with the adapter_log_message ID throws IllegalArgumentException.
                    if("layout/adapter_log_message_0".equals(tag)) {
                        return new AdapterLogMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNLOGCAT: {
                    if("layout/design_logcat_0".equals(tag)) {
                        return new DesignLogcatBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for design_logcat is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFETCHSTATUS: {
                    if("layout/dialog_fetch_status_0".equals(tag)) {
                        // Binding construction for dialog_fetch_status is done inline here
                        SparseIntArray viewsWithIds = DialogFetchStatusBindingImpl.sViewsWithIds;
                        // mapBindings fills the slots using sViewsWithIds: index 0 is the root
                        // LinearLayout, 1 the progress indicator and 2 the status text, which is
                        // the order the casts below assume.
                        Object[] bindings = new Object[3];
                        ViewDataBinding.mapBindings(view, bindings, viewsWithIds, true);
                        LinearProgressIndicator progressIndicator = (LinearProgressIndicator) bindings[1];
                        TextView statusText = (TextView) bindings[2];
                        DialogFetchStatusBindingImpl binding = new DialogFetchStatusBindingImpl(component, 0, view);
                        // The flags are first set to -1L, then set to 1L under the binding's own
                        // lock before requestRebind() is called.
                        binding.dirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        // Storing the binding under the dataBinding tag attaches it to the
                        // inflated view so it can be found from that view later.
                        view.setTag(com.stridedrift.silver.R.id.dataBinding, binding);
                        synchronized (binding) {
                            binding.dirtyFlags = 1L;
                        }
                        // Schedules evaluation of the binding expressions now that the dirty flags
                        // are set.
                        binding.requestRebind();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
                }
            }
        }
        // Null means this mapper does not handle the layout.
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

        static {
            sKeys.put("layout/adapter_log_message_0", com.stridedrift.silver.R.layout.adapter_log_message);
            sKeys.put("layout/design_logcat_0", com.stridedrift.silver.R.layout.design_logcat);
            sKeys.put("layout/dialog_fetch_status_0", com.stridedrift.silver.R.layout.dialog_fetch_status);
        }
    }

    /**
     * Maps binding variable IDs 0 to 4 to their names, and the capacity of 5 matches the five
     * entries.
     */
    public static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "insets");
            sKeys.put(2, "message");
            sKeys.put(3, "self");
            sKeys.put(4, "streaming");
        }
    }
}
