package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;

/**
 * The shops' goods. Orders, card keys and payments are built by the screens on top of this
 * instance.
 */
public class ShopRepository {

    public static volatile ShopRepository instance;

    public static ShopRepository getInstance() {
        if (instance == null) {
            synchronized (ShopRepository.class) {
                if (instance == null) {
                    instance = new ShopRepository();
                }
            }
        }
        return instance;
    }

    /** The goods of one shop ("time" or "traffic"), in the server's order. */
    public static Single<List<PlansBean.PlanGoodsBean>> loadGoods(String shop) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop", shop);
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/plans");
        builder.params = params;
        return Single.defer(() -> builder.request(PlansBean.class))
                .map(plans -> plans.getPlans() == null ? new ArrayList<>() : plans.getPlans());
    }
}
