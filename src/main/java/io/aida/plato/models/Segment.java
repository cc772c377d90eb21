/*
 * User segment parsed from JSON, made of a name, an id, a privacy config and a list of field
 * rules. matchesUser uses these to decide whether a user belongs.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Segment extends JsonModel {
    private final String id;
    private final String name;
    private final ContactPrivacy config;
    private final FieldFilterList rules;

    /**
     * id defaults to an empty string and name to "users", so a segment without a name counts as
     * isUsers.
     */
    public Segment(JSONObject json) {
        super(json.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");
        this.id = JsonParser.INSTANCE.getStringOrDefault(json, "id", "");

        this.name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "users");
        this.config = new ContactPrivacy(JsonParser.INSTANCE.getObjectOrDefault(json, "config", new JSONObject()));
        this.rules = new FieldFilterList(JsonParser.INSTANCE.getArray(json, "rules"));
    }

    public final boolean isConfigFlagOne() {
        return this.config.isAssistantPhoneShown();
    }

    public final boolean isConfigFlagTwo() {
        return this.config.isRequestMeetingShown();
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isUsers() {
        return kotlin.jvm.internal.Intrinsics.areEqual(this.name, "users");
    }

    public final boolean matchesUser(User user) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(user, "user");
        // With no rules, membership comes from user.isInGroup(this); otherwise user.meetsRules
        // decides from the rules.
        return this.rules.isEmpty() ? user.isInGroup(this) : user.meetsRules(this.rules);
    }

    public final String getId() {
        return this.id;
    }
}
