package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Speakers for one feature, held as a UserList built from a JSON array.
 */
public final class SpeakersRepository extends FeatureCache<UserList> {
    @Override
    protected UserList createEmpty() {
        // Returns a new empty list on every call, so no instance is shared between callers.
        return new UserList();
    }

    @Override
    public UserList parseJson(String json) {
        Intrinsics.e(json, "json");
        return new UserList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "speakers";
    }

    public SpeakersRepository(Context context, String featureId, Level level) {
        Intrinsics.e(context, "context");
        Intrinsics.e(featureId, "featureId");
        Intrinsics.e(level, "level");
        super(context, featureId,  level);
    }
}
