package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

// specifies whether a field is mandatory and whether it is visible

@SuppressWarnings("WeakerAccess")
public final class FieldConfig extends JsonModel {

    private final boolean mandatory;
    private final boolean visible;

    public FieldConfig(@NotNull JSONObject json) {
        super(json.toString());

        // Both flags default to false, so a config with neither key describes an optional field
        // that is hidden.
        mandatory = JsonParser.INSTANCE.getBoolean(json, "mandatory", false);
        visible = JsonParser.INSTANCE.getBoolean(json, "visible", false);
    }

    public final boolean isMandatory() {
        return mandatory;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** A field is offered (enabled) when its config makes it visible. */
    public final boolean isEnabled() {
        return visible;
    }
}
