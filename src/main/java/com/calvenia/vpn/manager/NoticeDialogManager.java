package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.ui.main.MainActivity;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pops up each notice marked to pop up, once: when the home screen resumes, the notices not shown before are
 * queued in DialogManager (NoticeDialog, ManagerCallback's default build kind). Shown ids are kept
 * across restarts.
 */
public final class NoticeDialogManager extends AppUtils.LifecycleCallbacks {
    public static final String KEY_SHOWN = "notice_dialog_shown_ids";

    public static NoticeDialogManager instance;

    public boolean checking;

    @Override
    public void onActivityResumed(Activity activity) {
        if (checking || !(activity instanceof MainActivity)) {
            return;
        }
        checking = true;
        NoticeManager.getInstance().load()
                .as(AutoDispose.<List<NoticesBean.NoticeBean>>autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(this::enqueueNew, error -> checking = false);
    }

    private void enqueueNew(List<NoticesBean.NoticeBean> notices) {
        MMKV store = MMKV.mmkvWithID("app");
        Set<String> shown = new HashSet<>(store.getStringSet(KEY_SHOWN, new HashSet<>()));
        for (NoticesBean.NoticeBean notice : notices) {
            if (notice.isIs_popup() && shown.add(String.valueOf(notice.getId()))) {
                DialogManager.getInstance().enqueue(new ManagerCallback(notice, 4));
            }
        }
        store.putStringSet(KEY_SHOWN, shown);
    }
}
