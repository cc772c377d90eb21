/*
 * Builds a ranked group of profile fields from JSON. It offers views of the fields: the valid
 * ones, the flagged ones, and the valid ones that FieldUserFilter keeps for a given user. Groups
 * rank by "position", and a "kind" of 1 marks the group as single choice.
 */
package io.aida.plato.models;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;

public final class UserFieldGroup extends RankedModel<UserFieldGroup> {

    private final String id;
    private final String name;
    private final int position;
    private final int kind;
    private final ProfileFieldList additionalUserFields;

    public UserFieldGroup(JSONObject json) {
        super(json.toString());

        // Id and name default to empty strings, position and kind to 0.
        id = JsonParser.getStringOrDefault(json, "id", "");
        name = JsonParser.getStringOrDefault(json, "name", "");
        position = JsonParser.getInt(json, "position", 0);
        kind = JsonParser.getInt(json, "kind", 0);
        additionalUserFields = new ProfileFieldList(JsonParser.getArray(json, "additional_user_fields"));
    }

    public ProfileFieldList getAdditionalFields() {
        // Calls selectValid on every call rather than caching the result.
        return additionalUserFields.selectValid();
    }
    
    public ProfileFieldList filterFieldsForUser(final User user) {

        // Starts from the valid fields only, then keeps those with a negative data type or a value
        // with text for this user.
        final List<ProfileField> filteredList = CollectionFilter.select(getAdditionalFields(), new FieldUserFilter(user));
        return new ProfileFieldList(filteredList);
    }

    public ProfileFieldList getDefaultFields() {
        // Taken from the full field list, so these fields are not first filtered by selectValid.
        return additionalUserFields.filterFlagged();
    }

    public ProfileFieldList getAdditionalUserFields() {
        // Returns the unfiltered list, unlike getAdditionalFields.
        return additionalUserFields;
    }

    public String getName() {
        return name;
    }

    public boolean isSingleChoice() {
        // Only kind 1 counts; 0, the default, and any other value do not.
        return kind == 1;
    }

    public int countFieldsForUser(User user) {
        // Builds the full filtered list just to count it, so each call redoes the filtering.
        return filterFieldsForUser(user).size();
    }

    @Override
    public int rank() {
        return position;
    }

    public String getId() {
        return id;
    }
}
