/*
 * Caches a session check result keyed by session id; status and session_id are both required, and
 * construction throws when either is missing.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class SessionCheck extends CachedItem {

    private final String status;
    private final String sessionId;

    public final boolean isApproved() {
        // Approved only when status is exactly "yes"; any other value, including a different
        // letter case, gives false.
        return Intrinsics.areEqual(status, "yes");
    }

    @Override
    public String getKey() {
        return sessionId;
    }


    public SessionCheck(JSONObject jsonObject) {
        super(jsonObject.toString());
        String statusValue = JsonParser.INSTANCE.getString(jsonObject, "status");
        Intrinsics.checkNotNull(statusValue);
        status = statusValue;
        String session = JsonParser.INSTANCE.getString(jsonObject, "session_id");
        Intrinsics.checkNotNull(session);
        sessionId = session;
    }

}
