package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.models.User;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The signed-in users of the device, one row per user id in the users table, holding the user's
 * JSON (without its authentication token, which is kept in the preferences).
 */
public final class UserStore extends DatabaseRepository {
	/**
	 * The value column must stay third, because find reads it with getString(2).
	 */
	private static final String[] columns = new String[]{"id", UserStore.userIdColumn, UserStore.valueColumn};

	private boolean hasUserRow(@NonNull String userId) {
		Cursor cursor = database().query(tableName, columns, userIdColumn + "=?", new String[]{userId}, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Saves the user JSON under its "id", replacing the row already stored for that id.
	 */
	public final void save(@NonNull String userJson) {
		JSONObject json = JsonParser.INSTANCE.parseObject(userJson);
		String userId = JsonParser.INSTANCE.getString(json, "id");
		ContentValues values = new ContentValues();
		values.put(userIdColumn, userId);
		values.put(valueColumn, userJson);
		if (hasUserRow(userId)) {
			database().update(tableName, values, userIdColumn + "=?", new String[]{userId});
		} else {
			database().insert(tableName, null, values);
		}
	}

	/**
	 * Loads the user of a saved Authorization value, Token token="U:{user id}:{token}": the row is
	 * found by the user id inside it. Like the authors, an unsaved user throws.
	 */
	@NonNull
	public final User find(String token) {
		String userId = userIdOf(token);
		Cursor cursor = database().query(tableName, columns, userIdColumn + "=?", new String[]{userId}, null, null, null);
		try {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				return new User(JsonParser.INSTANCE.parseObject(cursor.getString(2)));
			}
			throw new RuntimeException("Asking for unsaved user, Preferences and DB went out of Sync");
		} finally {
			cursor.close();
		}
	}

	/**
	 * The user id of Token token="U:42:abc" is 42.
	 */
	private static String userIdOf(String token) {
		int start = token.indexOf("U:") + 2;
		int end = token.indexOf(':', start);
		return end < 0 ? token.substring(start) : token.substring(start, end);
	}

	/**
	 * TABLE AND COLUMN INFO
	 */
	private static final String tableName = "users";
	private static final String userIdColumn = "user_id";
	private static final String valueColumn = "value";

	public UserStore(@NotNull Context context) {
		super(context);
	}
}
