/*
 * Records feature events for one user through AssessmentRequester. The table name is derived by
 * the level from "user_data_points", and each stored value is parsed as a JSON object into a
 * FeatureEvent.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.FeatureEvent;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class DataPointRepository extends AssessmentRequester<FeatureEvent> {

    /**
     * Unlike the user feature caches, no feature id is passed and userId is non-null.
     */
    public DataPointRepository(@NotNull Context context, @NotNull Level level, @NotNull String userId) {
        super(context, level, userId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_data_points");
    }


    @Override
    @NotNull
    public FeatureEvent fromJson(@NotNull String json) {
        return new FeatureEvent(JsonParser.INSTANCE.parseObject(json));
    }

}
