/*
 * Wraps a link JSON object, keeping its URL and whether it is a user URL.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Link extends JsonModel {
    private final boolean isUserUrl;
    private final String url;

    public Link(JSONObject jsonObject) {
        super(jsonObject.toString());

        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

        String title = JsonParser.INSTANCE.getString(jsonObject, "title");
        this.url = JsonParser.INSTANCE.getString(jsonObject, "url");
        String identity = JsonParser.INSTANCE.getString(jsonObject, "identity");
        // is_user_url falls back to false when the key is absent; url has no default and is stored
        // exactly as getString returns it.
        this.isUserUrl = JsonParser.INSTANCE.getBoolean(jsonObject, "is_user_url", false);
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isUserUrl() {
        return this.isUserUrl;
    }
}
