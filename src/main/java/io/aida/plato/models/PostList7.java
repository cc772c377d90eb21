package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class PostList7 extends ArrayList<WheelConfig> {

    public PostList7() {
    }

    /**
     * One WheelConfig per element, kept in JSON order without sorting. A null element throws
     * NullPointerException.
     */
    public PostList7(JSONArray post) {
        super();

        int len = post.length();

        for (int i= 0; i < len; i ++) {
            add(new WheelConfig(Objects.requireNonNull(JsonParser.parser.getJsonObject(post, i))));
        }
    }
}
