/*
 * Keeps one JSON array of organisations per author in the author_organisations table.
 * saveAuthorOrganisations parses the text, then updates the author's row if hasAuthorRow finds one
 * or inserts a new one, and returns the parsed list. loadAuthorOrganisations reads the raw text
 * back and parses it again. A missing row loads as an empty list, while two or more rows for one
 * author make the load throw.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public final class AuthorOrganisationsRepository extends DatabaseRepository {
	/**
	 * Column order matters: loadAuthorOrganisations reads index 2, which is the value column.
	 */
	private static final String[] columns = new String[]{"id", AuthorOrganisationsRepository.authorIdColumn, AuthorOrganisationsRepository.valueColumn};

	private final boolean hasAuthorRow(@androidx.annotation.NonNull String authorId) {
		String query = "Select * from " + tableName + " where " + authorIdColumn + "=?";
		Cursor cursor = database().rawQuery(query, new String[]{authorId});
		// Any matching row counts, and the rows themselves are never read.
		boolean hasCourse = cursor.getCount() > 0;
		cursor.close();
		return hasCourse;
	}

	public final PlatoAppList saveAuthorOrganisations(@androidx.annotation.NonNull String authorId, @androidx.annotation.NonNull String organisationsJson) {
		try {
			// Parsing comes first, so malformed JSON throws before anything is written. The raw
			// input string, not a re-serialised form, is what gets stored.
			final PlatoAppList organisations = new PlatoAppList(JsonParser.INSTANCE.parseArray(organisationsJson));
			ContentValues values = new ContentValues();
			values.put(authorIdColumn, authorId);
			values.put(valueColumn, organisationsJson);
			if (hasAuthorRow(authorId)) {
				Log.d("AuthorsRepository", "Updating Author Organisations: " + authorId);
				database().update(tableName, values, authorIdColumn + "=?", new String[]{authorId});
				Log.d("AuthorsRepository", "Updated Author Organsiations: " + authorId);
			} else {
				Log.d("AuthorsRepository", "Creating Author : " + authorId);
				database().insert(tableName, null, values);
				Log.d("AuthorsRepository", "Created Author : " + authorId);
			}
			return organisations;
		} catch (Exception e) {
			// Any exception from parsing or the database calls is logged with the input and
			// rethrown wrapped in RuntimeException, so callers get no partial result.
			Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + organisationsJson, e);
			throw new RuntimeException(e);
		}
	}

	public final PlatoAppList loadAuthorOrganisations(@androidx.annotation.NonNull String authorId) {
		// Yields "author_id=?", with the id bound as a query argument rather than spliced into the
		// SQL.
		String selection = String.format("%s=?", Arrays.copyOf(new Object[]{authorIdColumn}, 1));
		Cursor cursor = database().query(tableName, columns, selection, new String[]{authorId}, null, null, null);
		try {
			if (cursor.getCount() > 1) {
				throw new RuntimeException("More than one Author Entry With the same id found");
			}
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				String json = cursor.getString(2);
				JSONArray organisationsJson = JsonParser.INSTANCE.parseArray(json);
				return new PlatoAppList(organisationsJson);
			} else {
				return new PlatoAppList();
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * TABLE AND COLUMN INFO
	 */
	private static final String tableName = "author_organisations";
	private static final String authorIdColumn = "author_id";
	private static final String valueColumn = "value";

	public AuthorOrganisationsRepository(@NotNull Context context) {
		super(context);
	}
}
