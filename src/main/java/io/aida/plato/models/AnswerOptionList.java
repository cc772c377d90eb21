package io.aida.plato.models;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class AnswerOptionList extends java.util.ArrayList<AnswerOption> {

    public AnswerOptionList(JSONArray sections) {
        super();
        for (int ii=0; ii<sections.length(); ii++) {
            add(new AnswerOption(JsonParser.INSTANCE.getObject(sections, ii)));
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

    public boolean containsOption(AnswerOption option) {
        return super.contains(option);
    }
    public int optionCount() {
        return super.size();
    }
    public int indexOfOption(AnswerOption option) {
        return super.indexOf(option);
    }
    public int lastIndexOfOption(AnswerOption option) {
        return super.lastIndexOf(option);
    }
    /**
     * Removes only the first equal element.
     */
    public boolean removeOption(AnswerOption option) {
        return super.remove(option);
    }

    public final AnswerOption findOption(String id) {
        return findSectionById(id);
    }
}
