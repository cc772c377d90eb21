/*
 * Supplies the comment up-vote and undo URLs for one feature to FeatureUpVoteBase, which is built
 * with a CommentUpvoteRepository tied to the current user's id for this level and feature;
 * per-item endpoints are not provided.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.CommentUpvoteRepository;

import java.util.Arrays;

public final class CommentVoteSource extends FeatureUpVoteBase {

    @SuppressWarnings("WeakerAccess")
    public CommentVoteSource(Context context, Level level, String featureId) {
        super(context, level, featureId, new CommentUpvoteRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String getItemEndpoint(String id) {
        // Every call throws IllegalAccessException, unchecked through sneakyThrow, instead of
        // returning a URL.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    protected String getVoteUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // For id "7" this yields the feature-scoped URL for "comments/7/up_vote"; Arrays.copyOf
        // only wraps the id as the single format argument.
        String format = String.format("comments/%s/up_vote", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String getUnvoteUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        String format = String.format("comments/%s/un_up_vote", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
