/*
 * Gives FeatureScopedBase the post down-vote and un-down-vote URLs for one feature, with a
 * UserPostDownvoteCache bound to the current user's id and the same feature. Each URL formats
 * posts/{itemId}/down_vote or posts/{itemId}/un_down_vote and hands it with the feature id to the
 * level's JSON URL builder.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserPostDownvoteCache;

import java.util.Arrays;

public final class PostFeature extends FeatureScopedBase {
    public PostFeature(Context context, Level level, String featureId) {
        super(context, level, featureId, new UserPostDownvoteCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String getItemEndpoint(String itemId) {
        // Throws the checked exception without declaring it
        try {
            // Calling getItemEndpoint always raises IllegalAccessException; this class has no
            // single-item endpoint.
            throw new IllegalAccessException("should not be used");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected String downVoteUrl(String itemId) {
        Level level = this.getLevel();
        String endpoint = this.getFeatureId();
        // itemId 5 gives posts/5/down_vote before the feature id is applied.
        String path = String.format("posts/%s/down_vote", Arrays.copyOf(new Object[]{itemId}, 1));
        return level.buildFeatureJsonUrl(endpoint, path);
    }

    @Override
    protected String unDownVoteUrl(String itemId) {
        Level level = this.getLevel();
        String endpoint = this.getFeatureId();
        String path = String.format("posts/%s/un_down_vote", Arrays.copyOf(new Object[]{itemId}, 1));
        return level.buildFeatureJsonUrl(endpoint, path);
    }

    /**
     * The unchecked cast to T is erased at runtime, so the Throwable is rethrown as is while the
     * compiler sees no checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
