package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.DeletedPostIdList;
import io.aida.plato.repository.storage.BaseStorage;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The ids of the posts (or blogs) of one feature that the user removed, kept as one JSON array of
 * strings so lists can leave them out.
 */
public final class StringListStore extends FeatureCache<DeletedPostIdList> implements BaseStorage<DeletedPostIdList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "deleted_posts";
	}

	@Override
	protected DeletedPostIdList createEmpty() {
		return new DeletedPostIdList();
	}

	@Override
	public DeletedPostIdList fromJson(String json) {
		return new DeletedPostIdList(JsonParser.INSTANCE.parseArray(json));
	}

	/**
	 * The stored ids, or an empty list.
	 */
	public final DeletedPostIdList getAll() {
		return load();
	}

	/**
	 * Replaces the stored ids with the JSON array text.
	 */
	@Override
	public final void save(String json) {
		write(json);
	}

	/**
	 * Forgets all stored ids.
	 */
	public final void clear() {
		sync();
	}

	public StringListStore(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
