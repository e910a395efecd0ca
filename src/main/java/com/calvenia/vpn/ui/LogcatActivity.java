/*
 * Shows Clash log lines in a RecyclerView bound to the design_logcat layout. The activity stays in
 * ClashLogManager's listener list while it exists. Each onLog call, which may come from another
 * thread, posts notifyDataSetChanged to the UI thread. The adapter's observer then swaps in a
 * fresh snapshot before the rows are rebound.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.vpn.databinding.AdapterLogMessageBinding;
import com.calvenia.vpn.databinding.DesignLogcatBinding;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.design.LogcatDesign;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Clash log screen (design_logcat): the kept lines, and each new one as it is logged. While
 * the VPN runs it streams (scroll to end); otherwise its lines can be cleared or exported.
 */
public class LogcatActivity extends AppCompatActivity implements ClashLogManager.Listener {
    public DesignLogcatBinding binding;
    public final LogAdapter adapter = new LogAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.design_logcat, null, false);
        setContentView(binding.getRoot());
        binding.setDesign(new LogcatDesign(this));
        // The running state is read once, when the screen is created.
        binding.setRunning(ClashStateManager.getInstance().started);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // Registering before the first notify means no line logged afterwards is missed. The
        // notify on the next line loads the first snapshot, since lines starts empty.
        ClashLogManager.getInstance().listeners.add(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Removal here keeps the manager from calling a destroyed activity.
        ClashLogManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onLog(LogMessage message) {
        // The message itself is ignored: a full rebind from the snapshot shows it along with any
        // other change.
        runOnUiThread(adapter::notifyDataSetChanged);
    }

    /** Rows of the kept lines; the list is read again on each change (clear notifies too). */
    public static class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty, so the count is 0 until the first full notify replaces it.
         */
        public List<LogMessage> lines = new ArrayList<>();

        LogAdapter() {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Only notifyDataSetChanged triggers onChanged, so item-range notifications do
                    // not reload the list. The RecyclerView only requests a layout on this notify,
                    // so the new list is in place by the time rows are counted and bound.
                    lines = ClashLogManager.getInstance().snapshot();
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AdapterLogMessageBinding row = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.adapter_log_message, parent, false);
            return new RecyclerView.ViewHolder(row.getRoot()) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // getBinding finds the row's binding because onCreateViewHolder inflated the view
            // through DataBindingUtil.
            AdapterLogMessageBinding row = DataBindingUtil.getBinding(holder.itemView);
            row.setMessage(lines.get(position));
            row.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
