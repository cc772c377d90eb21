/*
 * Builds the feature-scoped URL for viewing one gallery, for a BaseItemFeature that works with
 * ItemLikeRecord items and lists through a GalleryViewApi tied to the current user's id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemLikeRecord;
import io.aida.plato.models.ItemLikeRecordList;
import io.aida.plato.repository.GalleryViewApi;
import io.aida.plato.data.loader.BaseItemFeature;

import java.util.Arrays;

public final class GalleryViewSource extends BaseItemFeature<ItemLikeRecord, ItemLikeRecordList> {
    @SuppressWarnings("WeakerAccess")
    public GalleryViewSource(Context context, String featureId, Level level) {
        super(context, featureId, level, new GalleryViewApi(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId), true, false);
    }
    @Override
    public String buildEndpoint(String id) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // The id is the gallery's, so "7" gives "galleries/7/view" under the feature.
        String format = String.format("galleries/%s/view", Arrays.copyOf(new Object[]{id}, 1));
        return level.buildFeatureJsonUrl(featureId, format);
    }
}
