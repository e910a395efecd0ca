package com.calvenia.datacenter.repository;

import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

/**
 * Passes a shop answer on. kind 0 (a card key was redeemed) also reloads the user's info in the
 * background, since the plan changed; kind 1 (an order was submitted) changes nothing yet.
 */
public final class ShopCardMapper implements Function<Object, Object> {

    public final ShopRepository repository;
    public final int kind;

    public ShopCardMapper(ShopRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object apply(Object bean) {
        if (kind == 0) {
            SelfRepository.getInstance().refresh().subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
        return bean;
    }
}
