/*
 * Base for the JSON-backed models: each one keeps the exact JSON text it was built from. That text
 * also drives identity: two models are equal, and hash alike, when their texts are equal, whatever
 * their subclass. toString returns the text and refuses a blank one.
 */
package io.aida.plato.models;

import java.io.Serializable;
import java.util.Objects;

import io.aida.plato.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public class JsonModel implements Serializable {

    private final String json;

    public JsonModel(String jsonText) {
        // A null text is rejected at once, so every instance from this constructor holds non-null
        // JSON.
        String value = jsonText != null ? jsonText : null;
        if (value != null) {
            this.json = value;
        } else {
            throw new RuntimeException("Json cannot be null");
        }
    }

    @Override
    public boolean equals(Object modelInstance) {
        // Equality compares the raw JSON text, so the same data with keys in a different order or
        // different whitespace counts as unequal.
        if (this != modelInstance) {
            if (modelInstance instanceof JsonModel) {
                JsonModel jsonModelObject = (JsonModel) modelInstance;
                return Intrinsics.areEqual(this.json, jsonModelObject.json);
            } else {
                return false;
            }
        } else
            return true;
    }

    protected final String getJson() {
        return this.json;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hash(new Object[]{this.json});
    }

    @Override
    public String toString() {
        // Throws for blank text, which includes every instance made by the no-argument constructor
        // below.
        if (StringUtils.isBlank(this.json)) {
            throw new RuntimeException("Json Representation not found, construct properly da!");
        }
        return this.json;
    }

    protected JsonModel() {
        this.json = "";
    }
}
