/*
 * Fills in FeatureCache for info posts: an empty VenueDetailsList stands in when nothing is held,
 * parseJson reads the payload as a JSON array, and the endpoint name is fixed. Scope is one
 * feature at one level, with no item id.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.VenueDetailsList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Info posts of one feature, held as a VenueDetailsList parsed from a JSON array.
 */
public final class InfoRepository extends FeatureCache<VenueDetailsList> {
    @Override
    protected VenueDetailsList createEmpty() {
        return new VenueDetailsList();
    }

    @Override
    public VenueDetailsList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new VenueDetailsList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "infos";
    }

    public InfoRepository(Context context, String featureId, Level level) {
        // The super call comes first by language rule, so FeatureCache receives the arguments
        // before the null checks below.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
