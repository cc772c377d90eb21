package io.aida.plato.cache;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.models.QuestionList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The questions asked about one event of a feature, kept as the JSON array the server sent.
 */
public final class EventQuestionCache extends ItemCache<QuestionList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "event_questions";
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
	 * The eventId is the item id of the rows; it comes before the level here.
	 */
	public EventQuestionCache(@NotNull Context context, @NotNull String featureId, @NotNull String eventId, @NotNull Level level) {
		super(context, featureId, level, eventId);
	}
}
