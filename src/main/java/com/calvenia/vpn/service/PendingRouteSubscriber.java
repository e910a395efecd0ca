/*
 * One object that plays two roles depending on how it is used. As a Consumer, it casts its owner
 * to RouterImpl and opens the bundled service page in WebActivity with the localized service
 * title. As a SingleOnSubscribe, it casts the owner to MigrationImpl and either succeeds at once
 * or queues the emitter. The owner must be of the class that matches the role being used, or the
 * cast throws ClassCastException.
 */
package com.calvenia.vpn.service;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.stridedrift.silver.R;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public final class PendingRouteSubscriber
        implements SingleOnSubscribe, Consumer {

    public final Object owner;

    public PendingRouteSubscriber(Object owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object result) {
        RouterImpl router = (RouterImpl) owner;
        router.navigateToWeb(
                        "https://appassets.androidplatform.net/assets/app/service/index.html",
                        Utils.getApp().getString(R.string.app_common_service));
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        MigrationImpl migrationImpl = (MigrationImpl) owner;
        // Once migration is done, subscribers get Optional.EMPTY at once; before that, the emitter
        // sits in pendingEmitters and the Single stays unresolved until that list is signalled
        // elsewhere.
        if (migrationImpl.migrated)
            emitter.onSuccess(Optional.EMPTY);
        else
            migrationImpl.pendingEmitters.add(emitter);
    }
}
