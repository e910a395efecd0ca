package com.calvenia.vpn.manager.notice;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads the notices once per process and plays them in turn on every NoticePlayer on screen:
 * each player shows one notice, then the next when it reports ready. Main thread only.
 */
public final class NoticeManager {
    public static final String PATH = "/api/hall/notices";

    public static NoticeManager instance;

    public final LinkedList<INoticePlayer> players = new LinkedList<>();
    public List<NoticesBean.NoticeBean> notices;
    public int nextIndex;
    private Single<List<NoticesBean.NoticeBean>> loading;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /** The notices, loaded on first use; a failed load is tried again by the next caller. */
    public Single<List<NoticesBean.NoticeBean>> load() {
        if (notices != null) {
            return Single.just(notices);
        }
        if (loading == null) {
            loading = new HttpBuilder(PATH).request(NoticesBean.class)
                    .map(bean -> bean.getNotices() == null
                            ? (List<NoticesBean.NoticeBean>) new ArrayList<NoticesBean.NoticeBean>() : bean.getNotices())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(list -> notices = list)
                    .doFinally(() -> loading = null)
                    .cache();
        }
        return loading;
    }

    /** Starts the player on the next notice if it is idle. */
    public void tryPlay(INoticePlayer player) {
        if (!player.isIdle()) {
            return;
        }
        if (notices == null) {
            load().as(AutoDispose.<List<NoticesBean.NoticeBean>>autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(list -> {
                        if (players.contains(player) && player.isIdle()) {
                            playNext(player);
                        }
                    }, error -> {
                    });
            return;
        }
        playNext(player);
    }

    private void playNext(INoticePlayer player) {
        if (notices == null || notices.isEmpty() || !players.contains(player)) {
            return;
        }
        NoticesBean.NoticeBean notice = notices.get(nextIndex % notices.size());
        nextIndex = (nextIndex + 1) % notices.size();
        player.showNotice(notice, () -> {
            // A single notice stays on screen; several take turns.
            if (notices.size() > 1) {
                playNext(player);
            }
        });
    }
}
