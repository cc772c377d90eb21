/*
 * Gives FeatureCache its three hooks for galleries: an empty ProfileList when nothing is held, a
 * parser that expects a JSON array, and the endpoint name. The list is keyed by feature id and
 * level, not by any item.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ProfileList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Galleries of one feature, held as a ProfileList parsed from a JSON array.
 */
public final class GalleryRepository extends FeatureCache<ProfileList> {
    @Override
    protected ProfileList createEmpty() {
        return new ProfileList();
    }

    @Override
    public ProfileList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new ProfileList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "galleries";
    }

    public GalleryRepository(Context context, String featureId, Level level) {
        // The super call runs first, so FeatureCache receives the arguments before the null checks
        // below run.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
