/*
 * Holds a language's display name and code from JSON, defaulting to "English" and "en" when the
 * keys are missing.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class Language extends JsonModel {
    private final String name;
    private final String code;

    public Language(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        this.name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "English");
        this.code = JsonParser.INSTANCE.getStringOrDefault(json, "code", "en");
    }

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasLanguageCode(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        // Exact, case-sensitive match on the code, so "EN" does not match "en".
        return Intrinsics.areEqual(this.code, language);
    }

}
