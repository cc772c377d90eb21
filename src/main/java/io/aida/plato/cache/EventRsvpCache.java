package io.aida.plato.cache;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.EventRsvp;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's RSVPs to the events of one feature, kept until the server has them.
 */
public final class EventRsvpCache extends UserFeatureCache<EventRsvp> {
	@Override
	protected String getTableName() {
		return level().tableName("user_event_rsvps");
	}

	@Override
	public EventRsvp fromJson(String json) {
		return new EventRsvp(JsonParser.INSTANCE.parseObject(json));
	}

	public EventRsvpCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
