/*
 * Shows a searchable list of app packages, each with a selection flag, and returns the chosen
 * package names to the caller. In initViews the list is loaded through a Single that runs on the
 * io scheduler, is bound to ON_DESTROY and reports failures as a toast. PackageCallback serves as
 * the loader, the nav listener and the item-click listener. filterItems narrows the shared items
 * list by label for the search box, and finishWithSelection packs each selected entry into the
 * result intent and closes the screen.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.github.kr328.clash.service.store.ServiceStore;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import callbacks.ToastErrorConsumer;

public class AccessControlPackageActivity extends BaseActivity {

    /**
     * One row of the list. selected is its only mutable field; PackageItemAdapter draws it and
     * finishWithSelection reads it.
     */
    public static class ItemBean {
        public final String packageName;
        public final String appLabel;
        public final Drawable icon;
        public boolean selected;

        public ItemBean(String packageName, String appLabel, Drawable icon, boolean selected) {
            this.packageName = packageName;
            this.appLabel = appLabel;
            this.icon = icon;
            this.selected = selected;
        }
    }

    /**
     * Built from LoginActivity's class name, so the key reads
     * com.calvenia.vpn.ui.login.LoginActivity.packages. A caller must read the result with this
     * same constant.
     */
    public static final String resultExtraKey = LoginActivity.class.getName() + ".packages";

    public CommonNavView navView;
    public EditText searchInput;
    public RecyclerView recyclerView;

    public BaseQuickAdapter adapter;

    public ServiceStore serviceStore;
    /**
     * Starts as an immutable empty list, so until it is replaced filterItems returns no rows and
     * finishWithSelection returns an empty selection.
     */
    public List<ItemBean> items = Collections.emptyList();

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_access_control_package;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final boolean shouldContinueCreate(Bundle bundle) {
        if (!super.shouldContinueCreate(bundle)) {
            return false;
        }

        // Created only after super.shouldContinueCreate succeeds. When it returns false, serviceStore
        // stays null.
        serviceStore = new ServiceStore(this);

        return true;
    }

    @Override
    public final void initViews(Bundle bundle) {
        super.initViews(bundle);
        navView = findViewById(R.id.cnv_nav);
        searchInput = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.rv_content);

        navView.setListener(new PackageCallback(this));
        getOnBackPressedDispatcher().addCallback(new AccessControlCallback(this));
        searchInput.addTextChangedListener(new PackageSearchWatcher(this));
        adapter = new PackageItemAdapter(R.layout.app_item_access_control_package, 0);
        // The diff callback lets the adapter work out which rows changed when it is given a new
        // list.
        adapter.setDiffCallback(new PackageItemCallback());
        adapter.setOnItemClickListener(new PackageCallback(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, rows change without animation when they are rebound.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new PackageItemDecoration(this));

        // Subscribes on Schedulers.io() and delivers the loaded list on the main thread. The
        // subscription is disposed at ON_DESTROY, and errors are shown as a toast.
        Single on = new SingleCreate<>(new PackageCallback(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(), event, on);
        PackageCallback resultCallback = new PackageCallback(this);
        IToast toast = CentralHub.getService(IToast.class);
        Objects.requireNonNull(toast);
        proxy.subscribe(resultCallback, new ToastErrorConsumer(toast, 13));
    }

    public final void finishWithSelection() {
        // Keeps the order of items. For example, three items with the second and third selected
        // give a list of those two package names in that order. With nothing selected, the result
        // is still RESULT_OK with an empty list.
        ArrayList<String> packages = new ArrayList<>();
        for (ItemBean item : items) {
            if (!item.selected) {
                continue;
            }

            packages.add(item.packageName);
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra(resultExtraKey, packages);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final List<ItemBean> filterItems(String keyword) {
        // An empty keyword returns the items list itself, not a copy. A keyword made only of
        // spaces is not empty and is matched as typed.
        if (keyword.isEmpty()) {
            return items;
        }

        ArrayList<ItemBean> list = new ArrayList<>();
        for (ItemBean item : items) {
            // Both sides are lowercased with the default locale, so case is ignored: keyword
            // "MAIL" keeps a label "Mail Client" and drops "Notes".
            String lowerKeyword = keyword.toLowerCase();
            String lowerLabel = item.appLabel.toLowerCase();
            if (lowerLabel.contains(lowerKeyword)) {
                list.add(item);
            }
        }

        return list;
    }
}
