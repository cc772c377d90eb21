package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class AccessCodeList extends ArrayList<AccessCode> {

    /**
     * One AccessCode per element, in array order. A null element throws NullPointerException.
     */
    public AccessCodeList(JSONArray locations) {
        super();

        for (int i = 0; i < locations.length(); i ++) {
            add(new AccessCode(Objects.requireNonNull(JsonParser.INSTANCE.getObject(locations, i))));
        }
    }
}
