/*
 * Holds one profile-field dependency read from a JSON object: the id of the field it depends on
 * and the value tied to it, each read as a string and each possibly null.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ProfileFieldDependency extends JsonModel {
    @Nullable
    private final String dependentFieldId;
    @Nullable
    private final String value;

    @Nullable
    public final String getDependentFieldId() {
        return dependentFieldId;
    }

    @Nullable
    public final String getValue() {
        return value;
    }

    /**
     * Both the dependent field id and the value may be null.
     */
    public ProfileFieldDependency(@NotNull final JSONObject json) {
        // The whole object goes to the JsonModel constructor as text before any field is read.
        super(json.toString());
        JsonParser.INSTANCE.getString(json,"id");
        dependentFieldId = JsonParser.INSTANCE.getString(json,"dependent_on_field_id");
        value = JsonParser.INSTANCE.getString(json,"value");
    }
}
