/*
 * Builds JobIncentive models from a JSON array and routes ArrayList's Object-typed lookups through
 * typed helpers that call ArrayList's own implementations.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JobIncentiveList extends ArrayList<JobIncentive> {

    public JobIncentiveList(JSONArray jsonArray) {
        int length = jsonArray.length();
        for(int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(jsonArray, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new JobIncentive(item));
        }
    }

    /**
     * Calls super.contains directly, so this helper and the other typed helpers never loop back
     * into the overrides below.
     */
    public final boolean containsElement(JobIncentive jobIncentive) {
        return super.contains(jobIncentive);
    }

    /**
     * This must keep calling super.size(): size() below delegates here, so calling size() instead
     * would recurse without end.
     */
    public final int count() {
        return super.size();
    }

    public final int indexOfElement(JobIncentive jobIncentive) {
        return super.indexOf(jobIncentive);
    }

    public final int lastIndexOfElement(JobIncentive jobIncentive) {
        return super.lastIndexOf(jobIncentive);
    }

    public final boolean removeElement(JobIncentive jobIncentive) {
        return super.remove(jobIncentive);
    }

    /**
     * Any argument that is not a JobIncentive, including null, returns false at once, so
     * contains(null) is false even if the list holds a null.
     */
    @Override
    public final boolean contains(Object obj) {
        return obj instanceof JobIncentive ? containsElement((JobIncentive) obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        // Arguments that are null or not a JobIncentive give -1 without scanning the list.
        return obj instanceof JobIncentive ? indexOfElement((JobIncentive) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof JobIncentive ? lastIndexOfElement((JobIncentive) obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only the Object overload is overridden, so remove(int) still removes by position.
        return obj instanceof JobIncentive ? removeElement((JobIncentive) obj) : false;
    }

    @Override // java.util.ArrayList
    public final int size() {
        return count();
    }
}
