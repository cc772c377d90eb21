package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ResultList2;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Feature-level cache of ResultList2 under the fixed table "container_my_events".
 */
public final class MyEventsContainerRepository extends FeatureCache<ResultList2> {

    public MyEventsContainerRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "container_my_events";
    }


    @Override
    @NotNull
    public ResultList2 fromJson(@NotNull String json) {
        // The stored value is a JSON array.
        return new ResultList2(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected ResultList2 createEmpty() {
        // Gives an empty list rather than null.
        return new ResultList2();
    }

}
