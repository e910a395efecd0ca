package com.calvenia.vpn.manager.clash;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Starts the VPN as the next step of a chain (after a stop, to apply changed settings, or from
 * the connect button); the kind names the caller.
 */
public final class ClashStartFlatMapper implements Function<Object, Single<Boolean>> {
    public final int kind;

    public ClashStartFlatMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Single<Boolean> apply(Object previous) {
        return ClashStateManager.getInstance().start();
    }
}
