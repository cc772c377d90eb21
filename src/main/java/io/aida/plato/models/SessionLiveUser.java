/*
 * Represents one participant's live state in a session: a raise-hand number and an optional User
 * parsed from the nested user object.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class SessionLiveUser extends JsonModel {
    private final int raiseHand;
    private User user;

    public final int getRaiseHand() {
        return this.raiseHand;
    }

    public final User getUser() {
        return this.user;
    }

    public SessionLiveUser(JSONObject json) {
        super(json.toString());
        JsonParser.INSTANCE.getInt(json, "present_now", 0);
        // A missing raise_hand reads as 0.
        this.raiseHand = JsonParser.INSTANCE.getInt(json, "raise_hand", 0);
        JsonParser.INSTANCE.getStringOrDefault(json, "tab_id", "");
        JSONObject userJson = JsonParser.INSTANCE.getObject(json, "user");
        // Without a user object the user stays null. SessionLiveUserList matches entries and
        // filters them on this field.
        if (userJson != null) {
            User parsedUser = new User(userJson);
            this.user = parsedUser;
        } else {
            this.user = null;
        }
    }
}
