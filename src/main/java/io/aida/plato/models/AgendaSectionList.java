package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Agenda sections parsed in array order. The Object overloads return a miss for any type other
 * than AgendaSection.
 */
public final class AgendaSectionList extends ArrayList<AgendaSection> {
    public int count() {
        return super.size();
    }

    public boolean containsItem(AgendaSection agendaSection) {
        return super.contains(agendaSection);
    }

    public int indexOfItem(AgendaSection agendaSection) {
        return super.indexOf(agendaSection);
    }

    public int lastIndexOfItem(AgendaSection agendaSection) {
        return super.lastIndexOf(agendaSection);
    }

    public boolean removeItem(AgendaSection agendaSection) {
        return super.remove(agendaSection);
    }

    public AgendaSectionList(JSONArray sections) {
        int length = sections.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(sections, i);
            // Every element must be a JSON object; one that is not throws, and no list is built.
            Objects.requireNonNull(object);
            add(new AgendaSection(object));
        }
    }

    @Override
    public final boolean contains(Object obj) {
        // A non-AgendaSection argument returns false or -1 without searching the list.
        return !(obj instanceof AgendaSection) ? false : containsItem((AgendaSection) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        return !(obj instanceof AgendaSection) ? -1 : indexOfItem((AgendaSection) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return !(obj instanceof AgendaSection) ? -1 : lastIndexOfItem((AgendaSection) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        return !(obj instanceof AgendaSection) ? false : removeItem((AgendaSection) obj);
    }

    @Override
    public final int size() {
        // count() must keep calling super.size(), because calling size() from there would recurse
        // forever.
        return count();
    }
}
