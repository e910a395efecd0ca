package com.calvenia.vpn.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.calvenia.vpn.ui.common.CommonNavView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Every callback of the package picker: the nav-bar back arrow, a row tap, the background load of
 * the installed apps and the delivery of the loaded list.
 */
public final class PackageCallback implements CommonNavView.Listener, OnItemClickListener,
        SingleOnSubscribe<List<AccessControlPackageActivity.ItemBean>>,
        Consumer<List<AccessControlPackageActivity.ItemBean>> {

    public final AccessControlPackageActivity activity;

    public PackageCallback(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.finishWithSelection();
    }

    /**
     * Toggles the row in place; the shown list may be a filtered copy, but it holds the same
     * ItemBean objects as activity.items, so the selection survives clearing the search.
     */
    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        AccessControlPackageActivity.ItemBean item =
                (AccessControlPackageActivity.ItemBean) adapter.getData().get(position);
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }

    /**
     * Runs on the IO scheduler: reads every installed app except this one, marks the packages
     * already saved in the service store, and sorts selected apps first, then by label.
     */
    @Override
    public void subscribe(SingleEmitter<List<AccessControlPackageActivity.ItemBean>> emitter) {
        PackageManager pm = activity.getPackageManager();
        Set<String> saved = activity.serviceStore == null ? null : activity.serviceStore.getAccessControlPackages();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        ArrayList<AccessControlPackageActivity.ItemBean> list = new ArrayList<>();
        for (ApplicationInfo info : apps) {
            if (info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            CharSequence label = info.loadLabel(pm);
            list.add(new AccessControlPackageActivity.ItemBean(info.packageName,
                    label == null ? info.packageName : label.toString(),
                    info.loadIcon(pm),
                    saved != null && saved.contains(info.packageName)));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(list, (a, b) -> {
            if (a.selected != b.selected) {
                return a.selected ? -1 : 1;
            }
            return collator.compare(a.appLabel, b.appLabel);
        });
        emitter.onSuccess(list);
    }

    @Override
    public void accept(List<AccessControlPackageActivity.ItemBean> list) {
        activity.items = list;
        String keyword = activity.searchInput.getText() == null ? "" : activity.searchInput.getText().toString();
        activity.adapter.setList(new ArrayList<>(activity.filterItems(keyword)));
    }
}
