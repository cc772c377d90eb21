package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import io.aida.plato.util.json.JsonParser;

public final class ConversationSummaryList extends ArrayList<ConversationSummary> {
    /**
     * One summary is added per element, in array order. A null element throws
     * NullPointerException.
     */
    public ConversationSummaryList(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            add(new ConversationSummary(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(list, i))));
        }
    }
}
