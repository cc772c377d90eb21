/*
 * Wraps a job feedback JSON object as a cached item keyed by its job_id; rating and feedback are
 * read but not stored.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class JobFeedback extends CachedItem {

    private final String jobId;
    public JobFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());

        JsonParser.INSTANCE.getString(jsonObject, "rating");
        JsonParser.INSTANCE.getString(jsonObject, "feedback");

        // checkNotNull throws when job_id yields null, so getKey never returns null.
        String id = JsonParser.INSTANCE.getString(jsonObject, "job_id");
        Intrinsics.checkNotNull(id);
        jobId = id;

    }

    @Override
    public String getKey() {
        return jobId;
    }
}
