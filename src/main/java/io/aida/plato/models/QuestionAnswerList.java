package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of QuestionAnswer parsed from a JSON array, keeping the array order.
 */
public final class QuestionAnswerList extends ArrayList<QuestionAnswer> {


    public QuestionAnswerList(JSONArray jsonArray) {
        super();
        int arrayLength = jsonArray.length();
        for (int index = 0; index < arrayLength; index++) {
            JSONObject objectAtIndex = JsonParser.INSTANCE.getObjectAt(jsonArray, index);
            // Every element must be a JSON object, otherwise construction fails here.
            Intrinsics.checkNotNull(objectAtIndex);
            this.add(new QuestionAnswer(objectAtIndex));
        }
    }

    /**
     * Only a QuestionAnswer can match. Any other type returns -1 without calling equals.
     */
    @Override
    public final int indexOf(Object anyMixedObject) {
        if (anyMixedObject instanceof QuestionAnswer) {
            return indexOfEntry((QuestionAnswer) anyMixedObject);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object anyMixedObject) {
        if (anyMixedObject instanceof QuestionAnswer) {
            return lastIndexOfEntry((QuestionAnswer) anyMixedObject);
        }
        return -1;
    }

    /**
     * This delegates to entryCount, which must call super.size() and not size(), otherwise the two
     * would recurse forever.
     */
    @Override
    public final int size() {
        return entryCount();
    }

    @Override
    public final boolean contains(Object anyMixedObject) {
        if (anyMixedObject instanceof QuestionAnswer) {
            return containsEntry((QuestionAnswer) anyMixedObject);
        }
        return false;
    }

    @Override
    public final boolean remove(Object anyMixedObject) {
        if (anyMixedObject instanceof QuestionAnswer) {
            return removeEntry((QuestionAnswer) anyMixedObject);
        }
        return false;
    }

    /**
     * The *Entry methods call ArrayList directly. Routing them through the overrides above would
     * recurse.
     */
    public int indexOfEntry(QuestionAnswer questionAnswer) {
        return super.indexOf(questionAnswer);
    }

    public boolean removeEntry(QuestionAnswer questionAnswer) {
        return super.remove(questionAnswer);
    }

    public int lastIndexOfEntry(QuestionAnswer questionAnswer) {
        return super.lastIndexOf(questionAnswer);
    }

    public int entryCount() {
        return super.size();
    }

    public boolean containsEntry(QuestionAnswer questionAnswer) {
        return super.contains(questionAnswer);
    }
}
