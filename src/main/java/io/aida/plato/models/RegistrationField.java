/*
 * Describes one registration form field parsed from JSON and identified by its name. It carries
 * mandatory, user-editable and visible flags, plus a nested FieldConfig read from
 * "registration_config". The is... name methods each test the name against one fixed string, and
 * getDisplayLabel uses seven of them to pick a readable label. isMandatory reads the field's own
 * flag, while isRegistrationConfigured asks the nested config.
 */
package io.aida.plato.models;

import java.util.Objects;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class RegistrationField extends JsonModel {
    private final String name;
    private final FieldConfig registrationConfig;
    private final boolean mandatory;
    private final boolean userEditable;
    private final boolean visible;

    public RegistrationField(JSONObject json) {
        super(json.toString());
        // The id must be present but is not stored. A null from the parser throws
        // NullPointerException here, as does a null name on the next line.
        Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
        name = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "name"));
        mandatory = JsonParser.INSTANCE.getBoolean(json, "mandatory", false);
        // Editable and visible default to true when absent, unlike mandatory, which defaults to
        // false.
        userEditable = JsonParser.INSTANCE.getBoolean(json, "user_editable", true);
        visible = JsonParser.INSTANCE.getBoolean(json, "visible", true);
        // A missing config becomes an empty object, so registrationConfig is never null.
        registrationConfig = new FieldConfig(JsonParser.INSTANCE.getObjectOrDefault(json, "registration_config", new JSONObject()));
    }

    public String getDisplayLabel() {
        // Known names map to fixed labels, e.g. "first_name" gives "First Name". Any other name,
        // such as "home_location", is returned unchanged.
        if (isFirstName()) return "First Name";
        if (isLastName()) return "Last Name";
        if (isEmail()) return "Email";
        if (isPhone()) return "Phone";
        if (isExternalId()) return "External Id";
        if (isDesignation()) return "Designation";
        if (isCompany()) return "Company";
        return name;
    }

    public String getName() {
        return name;
    }

    public FieldConfig getRegistrationConfig() {
        return registrationConfig;
    }

    public boolean isAbout() {
        return "about".equals(name);
    }

    public boolean isCompany() {
        return "company".equals(name);
    }

    public boolean isDateOfBirth() {
        return "date_of_birth".equals(name);
    }

    public boolean isDesignation() {
        return "designation".equals(name);
    }

    public boolean isEmail() {
        return "email".equals(name);
    }

    public boolean isExternalId() {
        return "external_id".equals(name);
    }

    public boolean isFirstName() {
        return "first_name".equals(name);
    }

    public boolean isHomeLocation() {
        return "home_location".equals(name);
    }

    public boolean isImage() {
        return "image".equals(name);
    }

    public boolean isLastName() {
        return "last_name".equals(name);
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isRegistrationConfigured() {
        return registrationConfig.isMandatory();
    }

    public boolean isPhone() {
        return "phone".equals(name);
    }

    public boolean isLocationIds() {
        return "location_ids".equals(name);
    }

    public boolean isStatus() {
        return "status".equals(name);
    }

    public boolean isUserEditable() {
        return userEditable;
    }

    public boolean isVisible() {
        return visible;
    }
}
