/*
 * Holds ChallengeTask models built in order from a JSON array; the no-argument constructor gives
 * the empty list that copyEmpty fills.
 */
package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChallengeTaskList extends ComparableArrayList<ChallengeTask> {
    public ChallengeTaskList () {
    }

    public ChallengeTaskList(JSONArray challengeTasks) {
        int length = challengeTasks.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(challengeTasks, i);
            // If the parser yields null for a slot, checkNotNull throws and the list is not built.
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new ChallengeTask(item));
        }
    }

    /**
     * Copies every element reference into a new ChallengeTaskList, so both lists share the same
     * tasks.
     */
    @Override
    public ComparableArrayList<ChallengeTask> copyEmpty() {
        ChallengeTaskList challengeTaskList = new ChallengeTaskList();
        challengeTaskList.addAll(this);
        return challengeTaskList;
    }
}
