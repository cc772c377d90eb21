/*
 * Feature repository of ItemEntry items, backed by a UserPresentationCompletionCache keyed by
 * level, the current user's id for that level, and the feature id. finishUrl builds the level's
 * feature JSON URL that marks a presentation finished.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemEntry;
import io.aida.plato.repository.UserPresentationCompletionCache;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

public final class PresentationFeature extends FeatureRepository<ItemEntry> {
    public PresentationFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new UserPresentationCompletionCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String finishUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // Example: id 42 gives the relative path /presentations/42/finish, which
        // buildFeatureJsonUrl combines with the feature id.
        String format = String.format("/presentations/%s/finish", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }
}
