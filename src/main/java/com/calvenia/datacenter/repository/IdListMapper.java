package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Keeps the goods whose product ids are listed, in the order of the list; ids with no goods are
 * skipped. kind 1 is the only one (goods of a promotion).
 */
public final class IdListMapper implements Function<List<PlansBean.PlanGoodsBean>, List<PlansBean.PlanGoodsBean>> {

    public final List<Long> ids;
    public final int kind;

    public IdListMapper(List<Long> ids, int kind) {
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public List<PlansBean.PlanGoodsBean> apply(List<PlansBean.PlanGoodsBean> goods) {
        List<PlansBean.PlanGoodsBean> result = new ArrayList<>();
        for (Long id : ids) {
            for (PlansBean.PlanGoodsBean item : goods) {
                if (id != null && item.getProduct_id() == id) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }
}
