package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class SessionNoteList extends ArrayList<SessionNote> {

    public SessionNoteList() {
    }

    /**
     * One SessionNote per element. Any element without "item_id" makes the whole constructor throw.
     */
    public SessionNoteList(JSONArray notes) {
        super();

        int len = notes.length();

        for (int i = 0; i < len; i ++) {
            add(new SessionNote(Objects.requireNonNull(JsonParser.INSTANCE.getObject(notes, i))));
        }
    }
}
