package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

/**
 * List of Reference objects parsed from a notes JSON array, kept in array order.
 */
public final class ReferenceList extends java.util.ArrayList<io.aida.plato.models.Reference> {

    public ReferenceList(@NotNull JSONArray notes) {
        super();
        int length = notes.length();
        for (int i = 0; i < length; i++) {
            add(new io.aida.plato.models.Reference(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(notes, i))));
        }
    }

    /**
     * Builds one NamedGroup per note from a JSON object carrying only the note's id and name. It
     * keeps list order, and an empty list gives an empty NamedGroupList.
     */
    public final NamedGroupList toSummaries() {

        NamedGroupList toRet = new NamedGroupList();
        for (io.aida.plato.models.Reference note : this) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("id", note.getId());
            builder.put("name", note.getName());
            JSONObject header = builder.build();
            toRet.add(new io.aida.plato.models.NamedGroup(header));
        }
        return toRet;
    }
}
