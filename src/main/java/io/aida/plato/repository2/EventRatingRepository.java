/*
 * Feature repository for event ratings, cached per user and endpoint. getItemUrl turns an event id
 * into the rating URL under the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.cache.EventRatingCache;
import io.aida.plato.models.EventFeedback;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

public final class EventRatingRepository extends FeatureRepository<EventFeedback> {
    public EventRatingRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new EventRatingCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), endPoint));
    }

    @Override
    public String getItemUrl(String itemId) {

        Level level = getLevel();
        // The feature id stands in the endpoint position, so item "7" gives
        // "/events/7/event_ratings" joined to that feature id.
        String endpoint = getFeatureId();
        Object[] objArr = new Object[]{itemId};
        String format = String.format("/events/%s/event_ratings", Arrays.copyOf(objArr, objArr.length));
        return level.buildFeatureJsonUrl(endpoint, format);
    }
}
