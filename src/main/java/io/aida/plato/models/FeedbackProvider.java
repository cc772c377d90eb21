/*
 * Pairs a provider id with a User built from the nested "user" object of the same JSON.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class FeedbackProvider extends JsonModel {
    private final String id;
    private final User user;

    public FeedbackProvider(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        String s = jsonParser.getString(json, "id");
        this.id = s;
        // The "user" object is required and a null result fails checkNotNull, while "id" is stored
        // without such a check.
        JSONObject userJson = jsonParser.getObject(json, "user");
        kotlin.jvm.internal.Intrinsics.checkNotNull(userJson);
        this.user = new User(userJson);
    }

    public final String getId() {
        return this.id;
    }

    public final User getUser() {
        return this.user;
    }
}
