/*
 * Provides FeatureCache with the fixed table "challenges", a parser from a JSON array to
 * ChallengeList and an empty ChallengeList. Challenge lists are then cached under the feature id
 * and level given to the constructor.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ChallengeList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class ChallengeRepository extends FeatureCache<ChallengeList> {

    public ChallengeRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "challenges";
    }


    @Override
    @NotNull
    public ChallengeList fromJson(@NotNull String json) {
        return new ChallengeList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected ChallengeList createEmpty() {
        // Builds the list without any JSON input, unlike fromJson.
        return new ChallengeList();
    }

}
