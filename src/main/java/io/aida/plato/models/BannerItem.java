/*
 * Wraps one banner JSON object. The raw JSON text goes to the JsonModel superclass, and the
 * constructor reads out a link and a list of banner strings.
 */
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

    public BannerItem(JSONObject json) {
        super(json.toString());
        this.mainNavBanner = new StringList(JsonParser.INSTANCE.getArray(json, "main_nav_banner"));
        // A missing link_url becomes the empty string rather than being left unset.
        this.linkUrl = JsonParser.INSTANCE.getStringOrDefault(json, "link_url", "");
    }
}
