/*
 * Pairs an organisation code with its Session, both read from one JSON object at construction.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class OrgSession extends JsonModel {
    private final String orgCode;
    private final Session session;

    public OrgSession(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        // org_code, org_id and session must all be non-null; any null makes checkNotNull throw,
        // and only the code and the nested Session are kept.
        String orgCode = JsonParser.INSTANCE.getString(json, "org_code");
        Intrinsics.checkNotNull(orgCode);
        this.orgCode = orgCode;

        String orgId = JsonParser.INSTANCE.getString(json, "org_id");
        Intrinsics.checkNotNull(orgId);

        JSONObject object = JsonParser.INSTANCE.getObject(json, "session");
        Intrinsics.checkNotNull(object);
        this.session = new Session(object);
    }

    public final String getOrgCode() {
        return this.orgCode;
    }

    public final Session getSession() {
        return this.session;
    }
}
