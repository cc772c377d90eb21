package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of FeedbackScoreRecord entries built from a JSON array.
 */
public final class FeedbackScoreRecordList extends ArrayList<FeedbackScoreRecord> {

    /**
     * Keeps array order; a non-object element fails checkNotNull and stops construction.
     */
    public FeedbackScoreRecordList(JSONArray list) {
        Intrinsics.checkNotNullParameter(list, "list");
        int length = list.length();

        for (int i=0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(list, i);
            Intrinsics.checkNotNull(object);
            add(new FeedbackScoreRecord(object));
        }

    }

    public boolean containsItem(FeedbackScoreRecord feedbackScoreRecord) {
        return super.contains(feedbackScoreRecord);
    }

    /**
     * Uses super.size() because size() calls this; calling size() here would recurse forever.
     */
    public int count() {
        return super.size();
    }

    /**
     * Arguments that are not FeedbackScoreRecord return false or -1 without searching, here and in
     * the overrides below.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof FeedbackScoreRecord) {
            return containsItem((FeedbackScoreRecord) obj);
        }
        return false;
    }

    public int indexOfItem(FeedbackScoreRecord feedbackScoreRecord) {
        return super.indexOf(feedbackScoreRecord);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof FeedbackScoreRecord) {
            return indexOfItem((FeedbackScoreRecord) obj);
        }
        return -1;
    }

    public int lastIndexOfItem(FeedbackScoreRecord feedbackScoreRecord) {
        return super.lastIndexOf(feedbackScoreRecord);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof FeedbackScoreRecord) {
            return lastIndexOfItem((FeedbackScoreRecord) obj);
        }
        return -1;
    }

    public boolean removeItem(FeedbackScoreRecord feedbackScoreRecord) {
        return super.remove(feedbackScoreRecord);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof FeedbackScoreRecord) {
            return removeItem((FeedbackScoreRecord) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

}
