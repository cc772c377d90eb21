/*
 * Parses a profile field definition from JSON: id, name, a numeric data type, several flags, an
 * option list, dependencies on other fields, a min/max config and a registration config.
 * matchesValues and hasDependencyOn walk the dependency list against other fields' values or ids.
 * getDisplayValue turns a user's stored value into text, mapping option ids to option names for
 * data types 1, 9, 2 and 10. Every field is assigned once in the constructor.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import io.aida.plato.util.json.JsonParser;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class ProfileField extends JsonModel {
    private final NamedGroupList additionalUserFieldOptions;
    private final LongRange config;
    private final int dataType;
    private final ProfileFieldDependencyList dependencies;
    private final String id;
    private final boolean mandatory;
    private final String name;
    private final FieldConfig registrationConfig;
    private final boolean userEditable;
    private final boolean visible;

    public ProfileField(JSONObject json) {
        super(json.toString());
        // id and name are required; checkNotNull throws when getString yields null, so getId,
        // getName and getAdditionalFieldKey never see null.
        String id = JsonParser.INSTANCE.getString(json, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;
        String name = JsonParser.INSTANCE.getString(json, "name");
        Intrinsics.checkNotNull(name);
        this.name = name;
        // When keys are absent the defaults are data type 0, which matches none of the isDataType
        // checks, not mandatory, user-editable and visible.
        this.dataType = JsonParser.INSTANCE.getInt(json, "data_type", 0);
        this.mandatory = JsonParser.INSTANCE.getBoolean(json, "mandatory", false);
        this.userEditable = JsonParser.INSTANCE.getBoolean(json, "user_editable", true);
        this.additionalUserFieldOptions = new NamedGroupList(JsonParser.INSTANCE.getArray(json, "additional_user_field_options"));
        this.dependencies = new ProfileFieldDependencyList(JsonParser.INSTANCE.getArray(json, "dependencies"));
        // A missing config object becomes an empty JSONObject handed to LongRange, whose min and
        // max then decide getConfigFirst and getConfigSecond.
        JSONObject configJson = JsonParser.INSTANCE.getObjectOrDefault(json, "config", new JSONObject());
        this.config = new LongRange(configJson);
        this.visible = JsonParser.INSTANCE.getBoolean(json, "visible", true);
        // registration_config is kept apart from the top-level mandatory flag;
        // isRegistrationRequired reads only this one.
        JSONObject registrationConfigJson = JsonParser.INSTANCE.getObjectOrDefault(json, "registration_config", new JSONObject());
        this.registrationConfig = new FieldConfig(registrationConfigJson);
    }

    /**
     * All dependencies must hold. For each one, the map value under its dependent field id must
     * equal the expected value, and the first mismatch returns false. Example: the dependency
     * {field "a", value "x"} passes for {"a":"x"} but fails for {"a":"y"} and for {}, where get
     * returns null. A field with no dependencies matches any map.
     */
    public final boolean matchesValues(HashMap<String, String> value) {
        if (hasDependencies()) {
            Iterator<ProfileFieldDependency> it = this.dependencies.iterator();
            while (it.hasNext()) {
                ProfileFieldDependency dependency = it.next();
                // areEqual is null-safe, so a dependency whose value is null passes when the key
                // is absent from the map.
                if (!Intrinsics.areEqual(dependency.getValue(), value.get(dependency.getDependentFieldId()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public final String getDisplayValue(User user) {
        String additionalField = user.getAdditionalField(this.id);
        // Types 1 and 9 store a single option id, which is turned into its name by findNameById.
        if (isDataTypeOne() || isDataTypeNine()) {
            return this.additionalUserFieldOptions.findNameById(additionalField);
        }
        // Every type except 1, 2, 9 and 10 returns the stored string unchanged.
        if (!isDataTypeTwo() && !isDataTypeTen()) {
            return additionalField;
        }
        // Multi-value fields are stored comma-separated; each id is mapped to its option name
        Iterable<String> parts = StringsKt.split(additionalField, new String[]{","}, false, 0);
        Collection<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator<String> iterator = parts.iterator();
        while (iterator.hasNext()) {
            String part = iterator.next();
            names.add(this.additionalUserFieldOptions.findNameById(part));
        }
        // A limit of -1 means no truncation, so the "..." marker is never added; the names are
        // joined with ", ".
        return CollectionsKt.joinToString(names, ", ", "", "", -1, "...", name -> name);
    }

    public final NamedGroupList getAdditionalUserFieldOptions() {
        return this.additionalUserFieldOptions;
    }

    public final int getDataType() {
        return this.dataType;
    }

    /**
     * The id is prefixed to form a dotted key; for example, id "42" gives "additional_fields.42".
     */
    public final String getAdditionalFieldKey() {
        return "additional_fields." + this.id;
    }

    /**
     * getConfigFirst and getConfigSecond expose the min and max parsed from the config object.
     */
    public final long getConfigFirst() {
        return this.config.getMin();
    }

    public final long getConfigSecond() {
        return this.config.getMax();
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final FieldConfig getRegistrationConfig() {
        return this.registrationConfig;
    }

    public final boolean hasDependencies() {
        return !this.dependencies.isEmpty();
    }

    /**
     * Returns true as soon as any dependency names the given field's id; fields are compared by
     * id, not by identity.
     */
    public final boolean hasDependencyOn(ProfileField field) {
        if (hasDependencies()) {
            Iterator<ProfileFieldDependency> it = this.dependencies.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual(it.next().getDependentFieldId(), field.id)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean isDataTypeEight() {
        return this.dataType == 8;
    }

    public final boolean isDataTypeFive() {
        return this.dataType == 5;
    }

    public final boolean isDataTypeSix() {
        return this.dataType == 6;
    }

    public final boolean isDataTypeSeven() {
        return this.dataType == 7;
    }

    public final boolean isDataTypeTen() {
        return this.dataType == 10;
    }

    public final boolean isDataTypeThree() {
        return this.dataType == 3;
    }

    public final boolean isDataTypeTwo() {
        return this.dataType == 2;
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final boolean isRegistrationRequired() {
        return this.registrationConfig.isMandatory();
    }

    public final boolean isUserEditable() {
        return this.userEditable;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isDataTypeNine() {
        return this.dataType == 9;
    }

    public final boolean isDataTypeOne() {
        return this.dataType == 1;
    }

    /**
     * Returns the same list as getAdditionalUserFieldOptions.
     */
    public final NamedGroupList options() {
        return this.additionalUserFieldOptions;
    }
}
