/*
 * Remote repository for a feature's presentations, typed to PresentationList, with presentations
 * as its resource path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PresentationList;
import io.aida.plato.data.loader.BaseRemoteRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationRepository extends BaseRemoteRepository<PresentationList> {
    public PresentationRepository(Context context, String featureId, Level level) {
        // The gateway is the repository package's PresentationRepository, written out in full
        // because this class has the same simple name.
        super(context, featureId, level, new io.aida.plato.repository.PresentationRepository(context, featureId, level));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getResourcePath() {
        return "presentations";
    }
}
