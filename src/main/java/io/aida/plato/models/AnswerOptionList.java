package io.aida.plato.models;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class AnswerOptionList extends java.util.ArrayList<AnswerOption> {

    public AnswerOptionList(JSONArray sections) {
        super();
        for (int ii=0; ii<sections.length(); ii++) {
            add(new AnswerOption(JsonParser.INSTANCE.getJSONObject(sections, ii)));
        }
    }

    /**
     * id must be non-null. Returns the first section with that id, or null if none has it.
     * Sections with a null id never match.
     */
    public final AnswerOption findSectionById(String id) {
        for (AnswerOption s : this) {
            if (id.equals(s.getId())) { return s; }
        }
        return null;
    }

    public boolean containsSection(AnswerOption section) {
        return super.contains(section);
    }
    public int sectionCount() {
        return super.size();
    }
    public int indexOfSection(AnswerOption section) {
        return super.indexOf(section);
    }
    public int lastIndexOfSection(AnswerOption section) {
        return super.lastIndexOf(section);
    }
    /**
     * Removes only the first equal element.
     */
    public boolean removeSection(AnswerOption section) {
        return super.remove(section);
    }

    public final AnswerOption findOption(String id) {
        return findSectionById(id);
    }
}
