/*
 * Remote repository for a feature's countdown timers, typed to CountdownList; it hands the base
 * class a CountdownTimerGateway built from the same context, feature id and level, and names
 * countdown_timers as its resource path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.CountdownList;
import io.aida.plato.repository.CountdownTimerGateway;
import io.aida.plato.data.loader.BaseRemoteRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownTimerRepository extends BaseRemoteRepository<CountdownList> {
    public CountdownTimerRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new CountdownTimerGateway(context, featureId, level));
        // Java runs the super call first, so the gateway is already built from these arguments
        // before a null one is rejected here.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getResourcePath() {
        return "countdown_timers";
    }
}
