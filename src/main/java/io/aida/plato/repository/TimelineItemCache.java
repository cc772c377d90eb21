package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Caches a feature's timeline items. Stored text must be a JSON array, and an empty ScheduleItemList
 * stands for no items.
 */
public final class TimelineItemCache extends FeatureCache<ScheduleItemList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "timeline_items";
	}

	@Override
	protected ScheduleItemList createEmpty() {
		return new ScheduleItemList();
	}

	@Override
	public ScheduleItemList fromJson(String json) {
		return new ScheduleItemList(JsonParser.INSTANCE.parseArray(json));
	}

	public TimelineItemCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
