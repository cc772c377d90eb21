package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList7;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Spin wheels of one feature, held as a PostList7 parsed from a JSON array.
 */
public final class SpinWheelRepository extends FeatureCache<PostList7> {
    @Override
    protected PostList7 createEmpty() {
        // Returns a new empty list on each call, never a shared instance.
        return new PostList7();
    }

    @Override
    public PostList7 parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new PostList7(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "spin_wheels";
    }

    public SpinWheelRepository(Context context, String featureId, Level level) {
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
