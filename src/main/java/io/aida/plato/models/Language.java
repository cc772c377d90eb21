package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import q.z.d.j_2;

public final class Language extends JsonModel {
    private final String name;
    private final String code;

    public Language(JSONObject json) {
        super(json.toString());
        j_2.e(json, "json");
        // Missing name and code fall back to English and en, so every Language has a code.
        this.name = JsonParser.parser.optString(json, "name", "English");
        this.code = JsonParser.parser.optString(json, "code", "en");
    }

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Compares against the stored code, which may be the default en.
     */
    public final boolean hasLanguageCode(String language) {
        j_2.e(language, "language");
        return j_2.a(this.code, language);
    }

}
