package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class BannerItem extends JsonModel {
    private final String linkUrl;
    private final StringList mainNavBanner;

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final StringList getMainNavBanner() {
        return this.mainNavBanner;
    }

    public BannerItem(JSONObject jSONObject) {
        super(jSONObject.toString());
        // A missing main_nav_banner becomes an empty list, not null.
        this.mainNavBanner = new StringList(JsonParser.instance.getJsonOrEmpty(jSONObject, "main_nav_banner"));
String str = "";
        // A missing link_url gives an empty string.
        this.linkUrl = JsonParser.instance.getStringOr(jSONObject, "link_url", str);
    }
}
