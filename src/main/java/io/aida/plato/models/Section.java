/*
 * Wraps a section JSON object, keeping its cover list and two OrganizationLists built from the
 * categories and sub_categories arrays, while the serialized object also goes to the JsonModel
 * superclass.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Section extends JsonModel {

    private final StringList cover;
    private final OrganizationList categories;
    private final OrganizationList subCategories;

    public final OrganizationList getCategories() {
        return this.categories;
    }

    public final StringList getCover() {
        return this.cover;
    }

    public final OrganizationList getSubCategories() {
        return this.subCategories;
    }

    public Section(JSONObject json) {
        super(json.toString());
        JsonParser.INSTANCE.getString(json, "id");
        cover = new StringList(JsonParser.INSTANCE.getArray(json, "cover"));
        categories =
            new OrganizationList(JsonParser.INSTANCE.getArray(json, "categories"));
        subCategories =
            new OrganizationList(JsonParser.INSTANCE.getArray(json, "sub_categories"));
    }
}
