package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.CategoryList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sponsor categories of one feature, held as a CategoryList built from a JSON array.
 */
public final class SponsorCategoryRepository extends FeatureCache<CategoryList> {
    @Override
    protected CategoryList createEmpty() {
        return new CategoryList();
    }

    @Override
    public CategoryList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The payload must be a top-level JSON array; an object is not expected here.
        return new CategoryList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "sponsor_categories";
    }

    public SponsorCategoryRepository(Context context, String featureId, Level level) {
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
