package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class AnnouncementList extends ArrayList<Announcement> {

    public AnnouncementList(JSONArray sections) {
        super();

        int len = sections.length();

        for (int i = 0; i < len; i ++) {
            add(new Announcement(Objects.requireNonNull(JsonParser.INSTANCE.getObject(sections, i))));
        }

        // Sorted by Announcement's natural order right after parsing, so JSON array order is not
        // kept.
        Collections.sort(this);
    }
}
