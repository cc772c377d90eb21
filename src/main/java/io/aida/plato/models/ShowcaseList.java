package io.aida.plato.models;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

/**
 * Keeps the JSON array order. Lookups use Showcase.equals.
 */
public final class ShowcaseList extends java.util.ArrayList<Showcase> {
    public ShowcaseList() {
        super();
    }
    public ShowcaseList(JSONArray post) {
        super();
        for (int ii=0; ii<post.length(); ii++) {
            add(new Showcase(JsonParser.INSTANCE.getObject(post, ii)));
        }
    }
    /**
     * Returns the element only when there is exactly one. Zero or several posts give null.
     */
    public final Showcase getSingle() {
        return size() == 1 ? get(0) : null;
    }
    public boolean containsShowcase(Showcase showcase) {
        return super.contains(showcase);
    }
    public int showcaseCount() {
        return super.size();
    }
    public int indexOfShowcase(Showcase showcase) {
        return super.indexOf(showcase);
    }
    public int lastIndexOfShowcase(Showcase showcase) {
        return super.lastIndexOf(showcase);
    }
    public boolean removeShowcase(Showcase showcase) {
        return super.remove(showcase);
    }
}
