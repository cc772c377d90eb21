package io.aida.plato.models;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

/**
 * Matching and removal go through ArrayList, so they compare with ItemLikeRecord.equals.
 */
public final class ItemLikeRecordList extends java.util.ArrayList<ItemLikeRecord> {
    public ItemLikeRecordList() {}
    public ItemLikeRecordList(JSONArray notes) {
        super();
        for (int ii=0; ii<notes.length(); ii++) {
            add(new ItemLikeRecord(JsonParser.INSTANCE.getJSONObject(notes, ii)));
        }
    }
    public boolean containsNote(ItemLikeRecord note) {
        return super.contains(note);
    }
    public int noteCount() {
        return super.size();
    }
    public int indexOfNote(ItemLikeRecord note) {
        return super.indexOf(note);
    }
    public int lastIndexOfNote(ItemLikeRecord note) {
        return super.lastIndexOf(note);
    }
    public boolean removeNote(ItemLikeRecord note) {
        // Removes only the first matching note and returns false when there is none.
        return super.remove(note);
    }
}
