/*
 * Keeps the vuid and token strings of a JSON token response, each falling back to an empty string
 * when its key is absent.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class AgoraToken {
    private final String vuid;
    private final String token;

    public final String getToken() {
        return this.token;
    }

    public final String getVuid() {
        return this.vuid;
    }

    /**
     * Both fields are final, so the values read here never change afterwards.
     */
    public AgoraToken(JSONObject json) {
        // only vuid and token are kept, the other values are read and dropped
        this.vuid = JsonParser.INSTANCE.getStringOrDefault(json, "vuid", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "suid", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "cuid", "");
        this.token = JsonParser.INSTANCE.getStringOrDefault(json, "token", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "stoken", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "ctoken", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "turn_un", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "turn_pw", "");
    }
}
