/*
 * Stores one JSON user profile per author in the authors table, keyed by the id found inside the
 * profile. saveAuthor parses the text, updates or inserts depending on hasAuthorRow, and returns
 * the profile. loadAuthor reads the value column back and rebuilds a UserProfile. Unlike the
 * organisations store, a missing row is an error here: loading an author that was never saved
 * throws.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.models.UserProfile;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AuthorRepository extends DatabaseRepository {
	/**
	 * In this order, index 2 is the value column that loadAuthor reads.
	 */
	private static final String[] columns = new String[]{"id", AuthorRepository.authorIdColumn, AuthorRepository.valueColumn};

	private final boolean hasAuthorRow(@NonNull String authorId) {
		String query = "Select * from " + tableName + " where " + authorIdColumn + "=?";
		Cursor cursor = database().rawQuery(query, new String[]{authorId});
		boolean hasCourse = cursor.getCount() > 0;
		cursor.close();
		return hasCourse;
	}

	public final UserProfile saveAuthor(@NonNull String userJson) {
		try {
			// The row key comes from the parsed profile, so the text must be a JSON object whose
			// id getId can read. A bad string throws before any write.
			final UserProfile profile = new UserProfile(new JSONObject(userJson));
			ContentValues values = new ContentValues();
			String id = profile.getId();
			values.put(authorIdColumn, id);
			values.put(valueColumn, userJson);
			if (hasAuthorRow(id)) {
				Log.d("AuthorsRepository", "Updating Author : " + id);
				database().update(tableName, values, authorIdColumn + "=?", new String[]{id});
				Log.d("AuthorsRepository", "Updated Author : " + id);
			} else {
				Log.d("AuthorsRepository", "Creating Author : " + id);
				database().insert(tableName, null, values);
				Log.d("AuthorsRepository", "Created Author : " + id);
			}
			return profile;
		} catch (Exception e) {
			// Exceptions are logged with the raw JSON and rethrown wrapped in RuntimeException.
			Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + userJson, e);
			throw new RuntimeException(e);
		}
	}

	@NonNull
	public final UserProfile loadAuthor(@NonNull String authorId) {
		String selection = String.format("%s=?", Arrays.copyOf(new Object[]{authorIdColumn}, 1));
		Cursor cursor = database().query(tableName, columns, selection, new String[]{authorId}, null, null, null);
		try {
			// More than one row breaks the one-row-per-author rule, so loading fails instead of
			// picking one of them.
			if (cursor.getCount() > 1) {
				throw new RuntimeException("More than one Author With the same id found");
			}
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				String json = cursor.getString(2);
				JSONObject authorJson = JsonParser.INSTANCE.parseObject(json);
				return new UserProfile(authorJson);
			} else {
				throw new RuntimeException("Asking for unsaved author, Preferences and DB went out of Sync");
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * TABLE AND COLUMN INFO
	 */
	private static final String tableName = "authors";
	private static final String authorIdColumn = "author_id";
	private static final String valueColumn = "value";

	public AuthorRepository(@NotNull Context context) {
		super(context);
	}
}
