package com.calvenia.vpn.ui.invite;

import android.util.Pair;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

/**
 * Shapes the two invite requests for the screen. Kind 16 turns the loaded promotion into the form
 * the rules dialog shows, wrapped in an Optional that is empty while no promotion runs (the flow
 * without a promotion request emits Optional.EMPTY as well); kind 17 pairs the invite info with
 * that Optional, which is what InviteControllerFactory gets.
 */
public final class InviteResultMapper implements Function<Object, Object>, BiFunction<Object, Object, Object> {
    public final int kind;

    public InviteResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object loaded) {
        InviteActivityBean promotion = (InviteActivityBean) loaded;
        if (promotion == null || !promotion.isStatus()) {
            return Optional.EMPTY;
        }
        com.calvenia.datacenter.repository.beans.InviteActivityBean rules =
                new com.calvenia.datacenter.repository.beans.InviteActivityBean();
        if (promotion.getContent() != null) {
            for (InviteActivityBean.ContentBean item : promotion.getContent()) {
                com.calvenia.datacenter.repository.beans.InviteActivityBean.ContentBean row =
                        new com.calvenia.datacenter.repository.beans.InviteActivityBean.ContentBean();
                row.name = item.getName();
                row.desc = item.getDesc();
                rules.contents.add(row);
            }
        }
        return new Optional<>(rules);
    }

    @Override
    public Object apply(Object info, Object promotion) {
        return new Pair<>(info, promotion);
    }
}
