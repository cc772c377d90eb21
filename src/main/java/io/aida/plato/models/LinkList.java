package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;

public final class LinkList extends ArrayList<Link> {

    public LinkList() {
    }

    /**
     * A null from getObjectAt throws NullPointerException, and that rejects the whole array.
     */
    public LinkList(JSONArray post) {
        for (int i = 0; i < post.length(); i++) {
            this.add(new Link(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
    }

    /**
     * Returns the link only when there is exactly one. An empty list or one with several links
     * gives null.
     */
    public Link getSingle() {
        if (size() == 1) return get(0);
        return null;
    }
}
