/*
 * Reads a user's identity string, which must be present, and the agenda sections listed under
 * connect_groups. It passes the JSON text on to JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class UserIdentity extends JsonModel {
    private final String identity;
    private final AgendaSectionList connectGroups;

    public UserIdentity(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String s = JsonParser.INSTANCE.getString(json, "identity");
        // A missing identity ends construction with an exception.
        Intrinsics.checkNotNull(s);
        this.identity = s;
        // connect_groups is read with getArray and wrapped in a new AgendaSectionList for each instance.
        this.connectGroups = new AgendaSectionList(JsonParser.INSTANCE.getArray(json, "connect_groups"));
    }

    public final AgendaSectionList getConnectGroups() {
        return this.connectGroups;
    }

    public final String getIdentity() {
        return this.identity;
    }

}
