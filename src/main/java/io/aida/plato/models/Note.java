/*
 * Builds a cached note for an item from JSON: a job and job transition, a signature path, and
 * cache state. The cache timestamp comes from "database_id", and the flag comes from "dirty".
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Note extends CachedItem {

    private final Job job;
    private final StateTransition jobTransition;
    private final String itemId;
    private final String signaturePath;
    private final boolean hasJob;

    public Note(JSONObject jsonObject) {
        super(jsonObject.toString());

        // A missing "job" still yields a Job built from an empty object, so getJob never returns
        // null; hasJob keeps whether one was really present.
        job = new Job(JsonParser.getObjectOrDefault(jsonObject, "job", new JSONObject()));
        hasJob = JsonParser.getObject(jsonObject, "job") != null;
        // A missing transition is likewise built from an empty object rather than left null.
        jobTransition = new StateTransition(JsonParser.getObjectOrDefault(jsonObject, "job_transition", new JSONObject()));
        itemId = Objects.requireNonNull(JsonParser.getString(jsonObject, "item_id"));
        signaturePath = JsonParser.getString(jsonObject, "signature_path");

        // The database id, or -1 when absent, is stored as the cache timestamp.
        setTimestamp(JsonParser.getLong(jsonObject, "database_id",-1L));

        // "dirty" defaults to 1, so a note is flagged unless the JSON says otherwise; 0 or 2 both
        // leave it unflagged.
        int dirty = JsonParser.getInt(jsonObject, "dirty",1);
        setFlagged(dirty == 1);
    }


    @Override
    public String getKey() {
        return itemId;
    }

    public Job getJob() {
        return job;
    }

    public StateTransition getJobTransition() {
        return jobTransition;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    /** Whether the log carries a job of its own (a missing one is built from an empty object). */
    public boolean hasJob() {
        return hasJob;
    }
}
