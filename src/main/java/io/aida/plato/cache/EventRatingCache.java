package io.aida.plato.cache;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.EventFeedback;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's ratings of the events of one feature, kept until the server has them.
 */
public final class EventRatingCache extends UserFeatureCache<EventFeedback> {
	@Override
	protected String getTableName() {
		return level().tableName("user_event_ratings");
	}

	@Override
	public EventFeedback fromJson(String json) {
		return new EventFeedback(JsonParser.INSTANCE.parseObject(json));
	}

	public EventRatingCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
