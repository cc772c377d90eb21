/*
 * Holds Challenge models built one per element of a JSON array, in array order.
 */
package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChallengeList extends ComparableArrayList<Challenge> {

    public ChallengeList() {
    }

    /**
     * Returns a new ChallengeList already filled with this list's Challenge references, so both
     * lists share the same elements.
     */
    @Override
    public ComparableArrayList<Challenge> copyEmpty() {
        ChallengeList challenges = new ChallengeList();
        challenges.addAll(this);
        return challenges;
    }

    public ChallengeList(JSONArray challenges) {
        int length = challenges.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(challenges, i);
            // A null element makes checkNotNull throw, which aborts the whole list.
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new Challenge(item));
        }
    }
}
