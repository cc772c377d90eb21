/*
 * Describes a job type read from JSON: a required id, a name (empty when absent) and a
 * JobFieldList built from additional_job_fields. Its methods answer which of those fields apply to
 * a StateTransition or JobStage. The create and update filters check customer or worker visibility
 * plus membership of the transition. The state methods and the transition checks delegate to
 * JobFieldList, and workerFields and customerFields return what the update and create filters
 * return.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class JobType extends JsonModel {
    private final String id;
    private final String name;
    private final JobFieldList jobFields;

    public JobType(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String s = JsonParser.INSTANCE.getString(json, "id");
        Intrinsics.checkNotNull(s);
        this.id = s;
        this.name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "");
        JsonParser.INSTANCE.getInt(json, "data_type", 0);
        this.jobFields = new JobFieldList(JsonParser.INSTANCE.getArray(json, "additional_job_fields"));
    }

    public final JobFieldList getCreateFieldsFor(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        // Builds a new list on each call and keeps the original field order. A field must be both
        // visible to customers and tied to the transition.
        JobFieldList newArrayList = new JobFieldList();
        for (JobField jobField : this.jobFields) {
            if (jobField.isVisibleToCustomer() && jobField.containsTransition(jobTransition)) {
                newArrayList.add(jobField);
            }

        }
        return newArrayList;
    }

    public final JobFieldList getUpdateFieldsFor(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        // Same filter as getCreateFieldsFor, but on worker visibility. A field visible to both
        // sides can appear in both results.
        JobFieldList newArrayList = new JobFieldList();
        for (JobField jobField : this.jobFields) {
            if (jobField.isVisibleToWorker() && jobField.containsTransition(jobTransition)) {
                newArrayList.add(jobField);
            }

        }
        return newArrayList;
    }

    /**
     * The filtering is done by JobFieldList.getRunningJobs.
     */
    public final JobFieldList getFieldsInState(JobStage jobState) {
        Intrinsics.checkNotNullParameter(jobState, "jobState");
        return this.jobFields.getRunningJobs(jobState);
    }

    /**
     * The filtering is done by JobFieldList.getQueuedJobs.
     */
    public final JobFieldList getFieldsNotInState(JobStage jobState) {
        Intrinsics.checkNotNullParameter(jobState, "jobState");
        return this.jobFields.getQueuedJobs(jobState);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean containsTransitionField(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        // True when hasActiveTransition on jobFields reports the transition.
        return this.jobFields.hasActiveTransition(jobTransition);
    }

    public final boolean removeTransitionField(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        return this.jobFields.hasQueuedTransition(jobTransition);
    }

    public final String getId() {
        return this.id;
    }

    // Workers fill in the fields visible to them, customers the fields visible to customers.
    public final JobFieldList workerFields(StateTransition jobTransition) {
        // Returns exactly what getUpdateFieldsFor returns, a new list per call.
        return getUpdateFieldsFor(jobTransition);
    }

    public final JobFieldList customerFields(StateTransition jobTransition) {
        // Returns exactly what getCreateFieldsFor returns.
        return getCreateFieldsFor(jobTransition);
    }
}
