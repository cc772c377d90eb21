/*
 * Supplies the like, unlike, comment, comments and likes-summary URLs for items of one gallery
 * album to FeatureScopedList, which is built with a GalleryItemApi tied to the current user's id.
 * Unlike the feature-scoped sources, every URL here is a plain level JSON URL, and the feature id
 * itself serves as the album id in the path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.GalleryItemApi;

import java.util.Arrays;

public final class GalleryItemSource extends FeatureScopedList {
    @SuppressWarnings("WeakerAccess")
    public GalleryItemSource(Context context, Level level, String featureId) {
        super(context, level, featureId, new GalleryItemApi(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    protected String likeUrl(String id) {
        Level level = getLevel();
        // With feature id "a1" and id "42" this gives "albums/a1/gallery_items/42/like"; the other
        // methods differ only in the last segment.
        String format = String.format("albums/%s/gallery_items/%s/like", Arrays.copyOf(new Object[]{getFeatureId(), id}, 2));
        return level.buildJsonUrl(format);
    }

    @Override
    protected String commentUrl(String id) {
        Level level = getLevel();
        String format = String.format("albums/%s/gallery_items/%s/comment", Arrays.copyOf(new Object[]{getFeatureId(), id}, 2));
        return level.buildJsonUrl(format);
    }

    @Override
    protected String unlikeUrl(String id) {
        Level level = getLevel();
        String format = String.format("albums/%s/gallery_items/%s/unlike", Arrays.copyOf(new Object[]{getFeatureId(), id}, 2));
        return level.buildJsonUrl(format);
    }

    @Override
    protected String commentsUrl(String id) {
        Level level = getLevel();
        String format = String.format("albums/%s/gallery_items/%s/comments", Arrays.copyOf(new Object[]{getFeatureId(), id}, 2));
        return level.buildJsonUrl(format);
    }

    @Override
    protected String summaryUrl(String id) {
        Level level = getLevel();
        // The summary comes from the "likes" segment, for example
        // "albums/a1/gallery_items/42/likes".
        String format = String.format("albums/%s/gallery_items/%s/likes", Arrays.copyOf(new Object[]{getFeatureId(), id}, 2));
        return level.buildJsonUrl(format);
    }
}
