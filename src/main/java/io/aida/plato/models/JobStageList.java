package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Job stages sorted by JobStage's natural order when built from JSON, not kept in array order.
 */
public final class JobStageList extends ArrayList<JobStage> {
    public final boolean containsElement(JobStage jobStage) {
        return super.contains(jobStage);
    }
    public final int count() {
        return super.size();
    }

    public final int indexOfElement(JobStage jobStage) {
        return super.indexOf(jobStage);
    }

    public final int lastIndexOfElement(JobStage jobStage) {
        return super.lastIndexOf(jobStage);
    }

    public final boolean removeElement(JobStage jobStage) {
        return super.remove(jobStage);
    }

    public JobStageList () {
    }

    /**
     * Returns the first stage flagged default in sorted order, or null when none is.
     */
    public final JobStage findSelected() {
        for(JobStage stage : this) {
            if(stage.isDefault())
                return stage;
        }

        return null;
    }

    public JobStageList(JSONArray post) {
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(post, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new JobStage(item));
        }
        // The list is sorted in place after loading; indexOf and findSelected see the sorted
        // order.
        Collections.sort(this);
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof JobStage ? containsElement((JobStage) obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof JobStage ? indexOfElement((JobStage) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof JobStage ? lastIndexOfElement((JobStage) obj) : -1;
    }

    /**
     * Returns null when no stage is default, so callers must handle a missing transition.
     */
    public final StateTransition getSelectedJobTransition() {
        JobStage jobStage = this.findSelected();
        return jobStage != null ? jobStage.getMatchingTransition() : null;
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof JobStage ? removeElement((JobStage) obj) : false;
    }

    /**
     * count() uses super.size(), which keeps this override from recursing.
     */
    @Override
    public final int size() {
        return count();
    }

    /** The transition into the default stage (the one a new job is created with), or null. */
    public final StateTransition getTransition() {
        return getSelectedJobTransition();
    }

    /** The stage a new job starts in: the default stage, or null. */
    public final JobStage getNewJobState() {
        return findSelected();
    }

    /** The transition that creates a new job (into the default stage), or null. */
    public final StateTransition getNewJobTransition() {
        return getSelectedJobTransition();
    }
}
