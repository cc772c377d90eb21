/*
 * Feature-scoped cache of a user's routes, held as one RouteContainer parsed from a JSON object in
 * the "user_routes" table.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.RouteContainer;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class UserRouteCache extends FeatureCache<RouteContainer> {
	@NotNull
	@Override
	protected String getTableName() {
		return "user_routes";
	}

	@Override
	protected RouteContainer createEmpty() {
		// The empty value is a RouteContainer built around a blank JSON object.
		return new RouteContainer(new JSONObject());
	}

	@Override
	public RouteContainer fromJson(String json) {
		// The stored text must be a JSON object, not an array, and it becomes the RouteContainer's
		// source.
		return new RouteContainer(JsonParser.INSTANCE.parseObject(json));
	}

	public UserRouteCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
