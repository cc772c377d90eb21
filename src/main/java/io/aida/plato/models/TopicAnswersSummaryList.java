/*
 * Turns a JSON array into a list of TopicAnswersSummary objects, one per element, in the same
 * order. Apart from construction, the class adds nothing, so everything else is plain ArrayList
 * behaviour.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class TopicAnswersSummaryList extends ArrayList<TopicAnswersSummary> {

    /**
     * Builds one TopicAnswersSummary per element, in array order; a null element throws
     * NullPointerException.
     */
    public TopicAnswersSummaryList(JSONArray list) {
        super();

        int len = list.length();

        for (int i = 0; i < len; i ++) {
            JSONObject jsonObject = Objects.requireNonNull(JsonParser.INSTANCE.getObject(list, i));
            add(new TopicAnswersSummary(jsonObject));
        }
    }
}
