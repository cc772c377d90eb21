package io.aida.plato.cache;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.EventList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The events of one EventCalendar feature, kept as the JSON array the server sent.
 */
public final class EventCache extends FeatureCache<EventList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "event_calendars";
	}

	@Override
	protected EventList createEmpty() {
		return new EventList();
	}

	@Override
	public EventList fromJson(String json) {
		return new EventList(JsonParser.INSTANCE.parseArray(json));
	}

	/**
	 * The stored sessions, or an empty list.
	 */
	public final EventList getSessionList() {
		return load();
	}

	public EventCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
