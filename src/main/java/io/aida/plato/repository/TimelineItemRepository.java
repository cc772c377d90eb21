/*
 * Plugs timeline items into FeatureCache: createEmpty gives an empty PostList, parseJson reads the
 * payload as a JSON array, and getEndpoint names the fixed endpoint. Scope is one feature at one
 * level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Timeline items of one feature. The JSON array payload is parsed into a PostList, as forum
 * posts are.
 */
public final class TimelineItemRepository extends FeatureCache<PostList> {
    @Override
    protected PostList createEmpty() {
        return new PostList();
    }

    @Override
    public PostList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new PostList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "timeline_items";
    }

    public TimelineItemRepository(Context context, String featureId, Level level) {
        // Java requires the super call first, so FeatureCache receives the arguments before the
        // null checks below can throw.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
