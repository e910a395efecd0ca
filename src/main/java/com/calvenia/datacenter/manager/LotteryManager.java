package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;

import io.reactivex.Single;

/**
 * The lottery's rules text, kept once loaded so the lottery dialogs can show it.
 */
public class LotteryManager {

    public static volatile LotteryManager instance;

    public volatile DescBean descBean;

    public static LotteryManager getInstance() {
        if (instance == null) {
            synchronized (LotteryManager.class) {
                if (instance == null) {
                    instance = new LotteryManager();
                }
            }
        }
        return instance;
    }

    public Single<DescBean> loadDesc() {
        return Single.defer(() -> new HttpBuilder("/api/hall/activity/lottery/desc").request(DescBean.class))
                .doOnSuccess(desc -> descBean = desc);
    }

    /** Loads the rules, then draws for the signed-in user; the server answers 108 outside the event, 109 once drawn. */
    public Single<StartBean> draw() {
        return loadDesc().flatMap(desc -> new HttpBuilder("/api/hall/activity/lottery/start").request(StartBean.class));
    }
}
