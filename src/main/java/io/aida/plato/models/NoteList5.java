package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class NoteList5 extends ArrayList<Note2> {

    public NoteList5() {
    }

    /**
     * One Note2 per element. Any element without "item_id" makes the whole constructor throw.
     */
    public NoteList5(JSONArray notes) {
        super();

        int len = notes.length();

        for (int i = 0; i < len; i ++) {
            add(new Note2(Objects.requireNonNull(JsonParser.parser.getJsonObject(notes, i))));
        }
    }
}
