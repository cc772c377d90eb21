package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.models.QuestionList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The questions asked in one session of a feature, kept as the JSON array the server sent.
 */
public final class QuestionCache extends ItemCache<QuestionList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "session_questions";
	}

	@Override
	protected QuestionList createEmpty() {
		return new QuestionList();
	}

	@Override
	public QuestionList fromJson(String json) {
		return new QuestionList(JsonParser.INSTANCE.parseArray(json));
	}

	/**
	 * The sessionId is the item id of the rows; it comes before the level here.
	 */
	public QuestionCache(@NotNull Context context, @NotNull String featureId, @NotNull String sessionId, @NotNull Level level) {
		super(context, featureId, level, sessionId);
	}
}
