/*
 * Feature repository for blog items. The constructor gives the base class a UserBlogViewCache
 * scoped to the current user and this feature. getViewUrl builds each item's view address under
 * the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemEvent;
import io.aida.plato.repository.UserBlogViewCache;
import io.aida.plato.data.loader.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class BlogRepository extends FeatureRepository<ItemEvent> {
    public BlogRepository(Context context, String featureId, Level level) {
        // Java requires super(...) first, so the user id lookup and the cache are built before the
        // null checks below can reject an argument.
        super(context, featureId, level, new UserBlogViewCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    public String getViewUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // For itemId "42" the path handed on is "/blogs/42/view", which the level resolves against
        // this feature id.
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), String.format("/blogs/%s/view", Arrays.copyOf(new Object[]{itemId}, 1)));
    }
}
