/*
 * Supplies FeatureCache with an empty SectionList as the default, a parser for the array payload
 * and the fixed endpoint name. The cache is scoped by context, feature id and level only, with no
 * item id.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SectionList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forums of one feature, held as a SectionList parsed from a JSON array.
 */
public final class ForumRepository extends FeatureCache<SectionList> {
    @Override
    protected SectionList createEmpty() {
        return new SectionList();
    }

    @Override
    public SectionList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new SectionList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "forums";
    }

    public ForumRepository(Context context, String featureId, Level level) {
        // The super call must come first, so a null argument reaches FeatureCache before the
        // checks below reject it.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
