/*
 * A list of FAQ sections parsed from a JSON array, with aliases for the basic list operations.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class FaqSectionList extends ArrayList<FaqSection> {

    public FaqSectionList() {}

    public FaqSectionList(JSONArray post) {
        super();
        for (int ii=0; ii<post.length(); ii++) {
            add(new FaqSection(JsonParser.INSTANCE.getObject(post, ii)));
        }
        // Sorts by the natural ordering that the sections inherit from RankedModel; the empty
        // constructor and later add calls leave the order as it is.
        Collections.sort(this);
    }

    /**
     * Null unless exactly one section is present.
     */
    public final FaqSection getSingle() {
        return size() == 1 ? get(0) : null;
    }

    public boolean containsFaqSection(FaqSection faq) {
        return super.contains(faq);
    }

    public int faqCount() {
        return super.size();
    }

    public int indexOfFaqSection(FaqSection faq) {
        return super.indexOf(faq);
    }

    public int lastIndexOfFaqSection(FaqSection faq) {
        return super.lastIndexOf(faq);
    }

    public boolean removeFaqSection(FaqSection faq) {
        return super.remove(faq);
    }
}
