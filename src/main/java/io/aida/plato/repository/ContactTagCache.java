/*
 * Feature-scoped cache of contact tags, kept in the "my_contact_tags" table and parsed into a
 * TagList. It supplies the table name, an empty TagList for the no-data case, and parsing of the
 * stored JSON array.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.TagList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class ContactTagCache extends FeatureCache<TagList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "my_contact_tags";
	}

	@Override
	protected TagList createEmpty() {
		return new TagList();
	}

	@Override
	public TagList fromJson(String json) {
		return new TagList(JsonParser.INSTANCE.parseArray(json));
	}

	public ContactTagCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
