package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import q.z.d.j_2;

/**
 * Job type whose additional fields are parsed once here. The two transition filters below build
 * new lists and leave jobFields unchanged.
 */
public final class JobType extends JsonModel {
    private final String id;
    private final String name;
    private final JobList2 jobFields;

    public JobType(JSONObject json) {
        super(json.toString());
        j_2.e(json, "json");
        String s = JsonParser.parser.getString(json, "id");
        j_2.c(s);
        this.id = s;
        this.name = JsonParser.parser.optString(json, "name", "");
        JsonParser.parser.optInt(json, "data_type", 0);
        this.jobFields = new JobList2(JsonParser.parser.getArray(json, "additional_job_fields"));
    }

    /**
     * Fields a customer sees for a transition: those visible to customers that list jobTransition.
     * Returns a new list, empty when nothing matches, never null.
     */
    public final JobList2 getCreateFieldsFor(StateTransition jobTransition) {
        j_2.e(jobTransition, "jobTransition");
        JobList2 newArrayList = new JobList2();
        for (JobField jobField : this.jobFields) {
            if (jobField.isVisibleToCustomer() && jobField.containsTransition(jobTransition)) {
                newArrayList.add(jobField);
            }

        }
        return newArrayList;
    }

    /**
     * Same filter for the worker side, using isVisibleToWorker.
     */
    public final JobList2 getUpdateFieldsFor(StateTransition jobTransition) {
        j_2.e(jobTransition, "jobTransition");
        JobList2 newArrayList = new JobList2();
        for (JobField jobField : this.jobFields) {
            if (jobField.isVisibleToWorker() && jobField.containsTransition(jobTransition)) {
                newArrayList.add(jobField);
            }

        }
        return newArrayList;
    }

    /**
     * The filtering is done by JobList2.getRunningJobs.
     */
    public final JobList2 getFieldsInState(JobStage jobState) {
        j_2.e(jobState, "jobState");
        return this.jobFields.getRunningJobs(jobState);
    }

    /**
     * The filtering is done by JobList2.getQueuedJobs.
     */
    public final JobList2 getFieldsNotInState(JobStage jobState) {
        j_2.e(jobState, "jobState");
        return this.jobFields.getQueuedJobs(jobState);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean containsTransitionField(StateTransition jobTransition) {
        j_2.e(jobTransition, "jobTransition");
        return this.jobFields.hasActiveTransition(jobTransition);
    }

    public final boolean removeTransitionField(StateTransition jobTransition) {
        j_2.e(jobTransition, "jobTransition");
        return this.jobFields.hasQueuedTransition(jobTransition);
    }

    public final String getId() {
        return this.id;
    }

}
