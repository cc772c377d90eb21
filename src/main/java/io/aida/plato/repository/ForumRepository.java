package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ForumList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forums of one feature, held as a ForumList parsed from a JSON array.
 */
public final class ForumRepository extends FeatureCache<ForumList> {
    @Override
    protected ForumList createEmpty() {
        // Returns a new empty list on every call, never a shared one.
        return new ForumList();
    }

    @Override
    public ForumList parseJson(String json) {
        Intrinsics.e(json, "json");
        return new ForumList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "forums";
    }

    public ForumRepository(Context context, String featureId, Level level) {
        Intrinsics.e(context, "context");
        Intrinsics.e(featureId, "featureId");
        Intrinsics.e(level, "level");
        super(context, featureId,  level);
    }
}
