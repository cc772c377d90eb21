/*
 * Reads a signed-in user's profile JSON, keeping only its required id and its authentication
 * token, and formats them as a request authorization value.
 */
package io.aida.plato.models;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONObject;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class UserProfile extends JsonModel implements TextProvider {

	private final String userId;
	private final String authenticationToken;

	public UserProfile(JSONObject json) {
		super(json.toString());
		String id = JsonParser.INSTANCE.getString(json, "id");
		Intrinsics.checkNotNull(id);
		this.userId = id;
		JsonParser.INSTANCE.getString(json, "first_name");
		JsonParser.INSTANCE.getString(json, "last_name");
		JsonParser.INSTANCE.getString(json, "email");
		JsonParser.INSTANCE.getString(json, "organisation");
		JsonParser.INSTANCE.getString(json, "phone");
		this.authenticationToken = JsonParser.INSTANCE.getString(json, "authentication_token");
	}

	public final String getId() {
		return this.userId;
	}

	@Override
	public String format(CurrentUser pref, Context context, Level level) {
		// Ignores its arguments. A user id "42" with token "abc" gives Token token="AA:42:abc". A
		// null token is printed as the text "null".
		String format = "Token token=\"AA:%s:%s\"";
		String[] args = new String[] {this.userId, this.authenticationToken};
		return String.format(format, Arrays.copyOf(args, 2));
	}
}
