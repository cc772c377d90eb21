/*
 * Supplies per-post URLs to FeatureScopedList, which is built with a UserPostLikeCache tied to the
 * current user's id for this level and feature. Each method formats a path under "posts/<id>" and
 * lets the level turn it, together with the feature id, into a feature-scoped JSON URL. Unlike the
 * gallery item source, it also provides the single-item URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserPostLikeCache;

import java.util.Arrays;

public final class PostSource extends FeatureScopedList {

    @SuppressWarnings("WeakerAccess")
    public PostSource(Context context, Level level, String featureId) {
        super(context, level, featureId, new UserPostLikeCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    protected String likeUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // For id "42" the path is "posts/42/like"; Arrays.copyOf only wraps the id as the single
        // format argument.
        String format = String.format("posts/%s/like", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String commentUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        String format = String.format("posts/%s/comment", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String unlikeUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        String format = String.format("posts/%s/unlike", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String commentsUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        String format = String.format("posts/%s/comments", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String itemUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // The bare "posts/42" path addresses the post itself rather than an action on it.
        String format = String.format("posts/%s", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String summaryUrl(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // The like summary reads from "posts/42/likes", the plural of the like action path.
        String format = String.format("posts/%s/likes", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }
}
