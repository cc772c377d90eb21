package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class WheelConfigList extends ArrayList<WheelConfig> {

    public WheelConfigList() {
    }

    /**
     * One WheelConfig per element, kept in JSON order without sorting. A null element throws
     * NullPointerException.
     */
    public WheelConfigList(JSONArray post) {
        super();

        int len = post.length();

        for (int i= 0; i < len; i ++) {
            add(new WheelConfig(Objects.requireNonNull(JsonParser.INSTANCE.getObject(post, i))));
        }
    }
}
