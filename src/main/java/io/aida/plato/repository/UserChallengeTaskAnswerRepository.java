/*
 * Stores one user's challenge task answers per feature as ChallengeSubmission values through
 * UserFeatureCache. The table is derived by the level from "user_challenge_task_answers".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserChallengeTaskAnswerRepository extends UserFeatureCache<ChallengeSubmission> {

    public UserChallengeTaskAnswerRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_challenge_task_answers");
    }


    @Override
    @NotNull
    public ChallengeSubmission fromJson(@NotNull String json) {
        // Each stored value is parsed as one JSON object and wrapped in a ChallengeSubmission.
        return new ChallengeSubmission(JsonParser.INSTANCE.parseObject(json));
    }

}
