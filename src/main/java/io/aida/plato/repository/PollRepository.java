/*
 * Provides FeatureCache with the table "polls", a JSON-array parser producing a PollList and an
 * empty PollList. Polls are then cached under the feature id and level given to the constructor.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PollList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class PollRepository extends FeatureCache<PollList> {

    public PollRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "polls";
    }


    @Override
    @NotNull
    public PollList fromJson(@NotNull String json) {
        // Stored text is read as an array, not an object.
        return new PollList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected PollList createEmpty() {
        return new PollList();
    }

}
