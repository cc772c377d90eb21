package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Link extends JsonModel {
    private final boolean isUserUrl;
    private final String url;

    /**
     * url may be null, and is_user_url is false when the key is absent.
     */
    public Link(JSONObject jSONObject) {
        super(jSONObject.toString());

        Intrinsics.checkNotNullParameter(jSONObject, "jsonObject");

        String string = JsonParser.INSTANCE.getString(jSONObject, "title");
        this.url = JsonParser.INSTANCE.getString(jSONObject, "url");
        String string2 = JsonParser.INSTANCE.getString(jSONObject, "identity");
        this.isUserUrl = JsonParser.INSTANCE.getBoolean(jSONObject, "is_user_url", false);
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isUserUrl() {
        return this.isUserUrl;
    }
}
