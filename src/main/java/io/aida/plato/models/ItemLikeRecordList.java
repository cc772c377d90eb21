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
            add(new ItemLikeRecord(JsonParser.INSTANCE.getObject(notes, ii)));
        }
    }
    public boolean containsLike(ItemLikeRecord like) {
        return super.contains(like);
    }
    public int likeCount() {
        return super.size();
    }
    public int indexOfLike(ItemLikeRecord like) {
        return super.indexOf(like);
    }
    public int lastIndexOfLike(ItemLikeRecord like) {
        return super.lastIndexOf(like);
    }
    public boolean removeLike(ItemLikeRecord like) {
        // Removes only the first matching like and returns false when there is none.
        return super.remove(like);
    }
}
