/*
 * Parses a notification template from JSON, keeping its id, title template and target group id. It
 * tells whether a user may see the template by checking the user's membership of that target
 * group.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class NotificationTemplate extends JsonModel {

    private final String id;

    private final String titleTemplate;

    private final String toGroupId;

    public NotificationTemplate(JSONObject json) {
        super(json.toString());
        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
        titleTemplate = JsonParser.INSTANCE.getString(json, "title_template");
        JsonParser.INSTANCE.getString(json, "description_template");
        // from_group_id is not stored, yet a null value for it still makes construction throw,
        // just as a null id or to_group_id does.
        Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "from_group_id"));
        toGroupId = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "to_group_id"));
    }

    public final String getId() {
        return id;
    }

    public final boolean isVisibleTo(User user) {
        return user.isInGroupWithId(toGroupId);
    }

    public final String getTitle() {
        return titleTemplate;
    }
}
