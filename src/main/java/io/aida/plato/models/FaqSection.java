/*
 * Parses one FAQ section from JSON into a tab list, built from the faq_tabs array with the tag
 * "faq", and a position that serves as its rank; a missing position ranks 0.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class FaqSection extends RankedModel<FaqSection> {

    private final TabList faqTabs;

    private final int position;

    public FaqSection(JSONObject json) {
        super(json.toString());
        JsonParser.INSTANCE.getString(json, "identity");
        faqTabs = new TabList(JsonParser.INSTANCE.getArray(json, "faq_tabs"), "faq");
        position = JsonParser.INSTANCE.getInt(json, "position", 0);
    }

    public final TabList getFaqTabs() {
        return faqTabs;
    }

    @Override
    public int rank() {
        return position;
    }
}
