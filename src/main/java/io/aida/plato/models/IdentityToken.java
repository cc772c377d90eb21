/*
 * Holds an identity id and its token, both read once from a JSON object at construction. The
 * object's serialized text is kept by the JsonModel base.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class IdentityToken extends JsonModel {

    /**
     * Both values are final and are set only by the constructor.
     */
    private final String identityId, token;


    public IdentityToken(JSONObject jsonObject) {
        super(jsonObject.toString());

        this.identityId = JsonParser.INSTANCE.getString(jsonObject, "identity_id");
        this.token = JsonParser.INSTANCE.getString(jsonObject, "token");
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getToken() {
        return token;
    }
}
