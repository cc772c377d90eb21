package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.SessionList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The sessions of one Agenda feature, kept as the JSON array the server sent.
 */
public final class SessionRemoteSource extends FeatureCache<SessionList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "sessions";
	}

	@Override
	protected SessionList createEmpty() {
		return new SessionList();
	}

	@Override
	public SessionList fromJson(String json) {
		return new SessionList(JsonParser.INSTANCE.parseArray(json));
	}

	/**
	 * The stored sessions, or an empty list.
	 */
	public final SessionList getSessionList() {
		return load();
	}

	public SessionRemoteSource(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
