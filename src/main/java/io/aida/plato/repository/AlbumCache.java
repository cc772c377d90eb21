package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemAlbumEvent;
import io.aida.plato.util.json.JsonParser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's completed gallery items of one album, kept until the server has them.
 */
public final class AlbumCache extends UserFeatureCache<ItemAlbumEvent> {
	@NotNull
	private final String albumId;

	@Override
	protected String getTableName() {
		return level().tableName("user_video_completions");
	}

	@Override
	public ItemAlbumEvent fromJson(String json) {
		return new ItemAlbumEvent(JsonParser.INSTANCE.parseObject(json));
	}

	/**
	 * Rows are also scoped by album_id, so each one keeps its own items.
	 */
	@Override
	protected String scopeSelection() {
		return super.scopeSelection() + " and album_id=?";
	}

	@Override
	protected List<String> scopeArgs() {
		List<String> args = super.scopeArgs();
		args.add(albumId);
		return args;
	}

	@Override
	protected void addScopeValues(ContentValues values) {
		super.addScopeValues(values);
		values.put("album_id", albumId);
	}

	public AlbumCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId, @NotNull String albumId) {
		super(context, level, userId, featureId);
		this.albumId = albumId;
	}
}
