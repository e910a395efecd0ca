package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.repository.DispatchCallback;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.ui.main.MainActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * Offers the buy-VIP promotion once per process: the first time the home screen resumes with a
 * user logged in, the promotion is fetched and, when it is on, queued in DialogManager
 * (ManagerCallback kind 0).
 */
public final class BuyVipActivityManager extends AppUtils.LifecycleCallbacks {
    /** The hall activity that holds the buy-VIP promotion, and the shop it applies to. */
    public static final String PATH = "/api/hall/activity/1";
    public static final String SHOP = "time";

    public static BuyVipActivityManager instance;

    /** The queued promotion dialog, null when none is queued or showing. */
    public DialogManager.DialogTask dialogTask;
    public boolean checked;

    @Override
    public void onActivityResumed(Activity activity) {
        if (checked || dialogTask != null || !(activity instanceof MainActivity)
                || !VerifyRepository.getInstance().loggedIn) {
            return;
        }
        checked = true;
        load();
    }

    /**
     * Fetches the promotion for the time shop; its goods are joined in by the repository mapper
     * (DispatchCallback kind 1). A failure only means no promotion this time.
     */
    public void load() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop", SHOP);
        HttpBuilder builder = new HttpBuilder(PATH);
        builder.params = params;
        Single<Object> promotion = builder.request(BuyVipActivityBean.class)
                .flatMap(new DispatchCallback(SHOP, 1))
                .observeOn(AndroidSchedulers.mainThread());
        promotion.as(AutoDispose.<Object>autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(new ManagerCallback(this, 0), error -> checked = false);
    }

    /**
     * Forgets the promotion task once its dialog is closed.
     */
    static final class ClearTaskListener implements DialogManager.TaskListener {
        public final BuyVipActivityManager manager;

        public ClearTaskListener(BuyVipActivityManager manager) {
            this.manager = manager;
        }

        @Override
        public void onTaskFinished(DialogManager.DialogTask task) {
            if (manager.dialogTask == task) {
                manager.dialogTask = null;
            }
        }
    }
}
