/*
 * Feature repository for event RSVPs, cached per user and endpoint. getItemUrl turns an event id
 * into that event's rsvps URL under the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.cache.EventRsvpCache;
import io.aida.plato.models.EventRsvp;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

public final class EventRsvpRepository extends FeatureRepository<EventRsvp> {
    public EventRsvpRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new EventRsvpCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), endPoint));
    }

    @Override
    public String getItemUrl(String itemId) {

        Level level = getLevel();
        // The feature id is the base of the URL, so item "7" gives "/events/7/rsvps" joined to it
        // by buildFeatureJsonUrl.
        String endpoint = getFeatureId();
        Object[] objArr = new Object[]{itemId};
        String format = String.format("/events/%s/rsvps", Arrays.copyOf(objArr, objArr.length));
        return level.buildFeatureJsonUrl(endpoint, format);
    }
}
