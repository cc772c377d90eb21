/*
 * Supplies FeatureCache with its three hooks for sponsor categories: an empty SponsorGroupList
 * when nothing is held, a parser that expects a JSON array, and the fixed endpoint name. The list
 * is keyed by feature id and level only.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SponsorGroupList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sponsor categories of one feature, held as a SponsorGroupList built from a JSON array.
 */
public final class SponsorCategoryRepository extends FeatureCache<SponsorGroupList> {
    @Override
    protected SponsorGroupList createEmpty() {
        return new SponsorGroupList();
    }

    @Override
    public SponsorGroupList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new SponsorGroupList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "sponsor_categories";
    }

    public SponsorCategoryRepository(Context context, String featureId, Level level) {
        // The super call comes first by language rule, so FeatureCache receives the arguments
        // before they are null-checked.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
