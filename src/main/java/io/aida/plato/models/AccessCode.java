/*
 * Wraps a JSON object holding an access code, keeping the raw JSON through the parent and the
 * "code" string value.
 */
package io.aida.plato.models;

import org.json.JSONObject;
import io.aida.plato.util.json.JsonParser;

public final class AccessCode extends JsonModel {
    private final String code;

    public AccessCode(JSONObject jsonObject) {
        super(jsonObject.toString());
        code = JsonParser.INSTANCE.getString(jsonObject, "code");
    }

    public String getCode() {
        return code;
    }
}
