/*
 * Fills in FeatureCache for speakers: an empty UserList as the default, a parser that reads a JSON
 * array of users, and the fixed endpoint name. The list is scoped by feature id and level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class SpeakersRepository extends FeatureCache<UserList> {
    @Override
    protected UserList createEmpty() {
        return new UserList();
    }

    @Override
    public UserList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new UserList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "speakers";
    }

    public SpeakersRepository(Context context, String featureId, Level level) {
        // The super call runs first, so FeatureCache receives the arguments before the checks
        // below run.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
