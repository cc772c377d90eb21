/*
 * Holds a record id and an integer status, and both must be present in the JSON.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class StatusRecord extends JsonModel {
    private final String recordId;
    private final int status;

    public StatusRecord(JSONObject jsonObject) {
        super(jsonObject.toString());
        String s = JsonParser.INSTANCE.getString(jsonObject, "id");
        // A null id fails here before any field is assigned.
        kotlin.jvm.internal.Intrinsics.checkNotNull(s);
        this.recordId = s;
        Integer statusValue = JsonParser.INSTANCE.getInteger(jsonObject, "status");
        // getInteger returns a boxed value, and checkNotNull rejects null before intValue()
        // unboxes it.
        kotlin.jvm.internal.Intrinsics.checkNotNull(statusValue);
        this.status = statusValue.intValue();
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getId() {
        return this.recordId;
    }
}
