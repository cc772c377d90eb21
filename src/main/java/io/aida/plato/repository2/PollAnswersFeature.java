/*
 * Repository of PollOptionRef answers for one poll feature, built on FeatureRepository with a
 * PollAnswerRepository keyed by the current user's id. It only adds the per-poll answers endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PollOptionRef;
import io.aida.plato.repository.PollAnswerRepository;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

public final class PollAnswersFeature extends FeatureRepository<PollOptionRef> {
    public PollAnswersFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new PollAnswerRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), feature_id));
    }

    @Override
    public String getItemEndpoint(String itemId) {
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        String url = "/polls/%s/poll_answers";
        // For itemId 42 the path is /polls/42/poll_answers, which is passed with the feature id to
        // buildFeatureJsonUrl.
        String path = String.format(url, Arrays.copyOf(new Object[]{itemId}, 1));
        return level.buildFeatureJsonUrl(featureId, path);
    }
}
