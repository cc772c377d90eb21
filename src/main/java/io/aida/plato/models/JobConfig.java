/*
 * Parses a job setup JSON object into typed lists (job states, extra fields, field groups, default
 * fields, categories, reports and target fields) plus a worker flag. The query methods filter
 * those stored lists. Fields and default fields are filtered by who may see them (customer or
 * worker) and by whether they apply to a given StateTransition; field groups are filtered by their
 * own transition tests. Each query fills a new list object in stored order and leaves the stored
 * lists unchanged. The worker and customer alias methods route straight to these filters.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class JobConfig extends JsonModel {
    private final JobFieldList additionalJobFields;
    private final JobTypeList additionalJobFieldGroups;
    private final DefaultJobFieldList defaultJobFields;
    private final CategoryList jobCategories;
    private final NotificationTemplateList jobReports;
    private final JobTransitionStatsList jobTargetFields;
    private final JobStageList jobStates;
    private final boolean isWorker;

    public final JobFieldList getAdditionalJobFields() {
        return this.additionalJobFields;
    }

    public final DefaultJobFieldList getDefaultJobFields() {
        return this.defaultJobFields;
    }

    public final NotificationTemplateList getJobReports() {
        return this.jobReports;
    }

    public final JobTransitionStatsList getJobTargetFields() {
        return this.jobTargetFields;
    }

    public final JobTypeList getAdditionalJobFieldGroups() {
        return this.additionalJobFieldGroups;
    }

    public final boolean isWorker() {
        return this.isWorker;
    }

    public final JobStageList getJobStates() {
        return this.jobStates;
    }

    public JobConfig(JSONObject json) {
        super(json.toString());
        // Each list wraps the array read under its key, and all are read after the raw JSON text
        // has been handed to JsonModel.
        this.jobStates = new JobStageList(JsonParser.INSTANCE.getArray(json, "job_states"));
        this.additionalJobFields = new JobFieldList(JsonParser.INSTANCE.getArray(json, "additional_job_fields"));
        this.additionalJobFieldGroups = new JobTypeList(JsonParser.INSTANCE.getArray(json, "additional_job_field_groups"));
        this.defaultJobFields = new DefaultJobFieldList(JsonParser.INSTANCE.getArray(json, "default_job_fields"));
        this.jobCategories = new CategoryList(JsonParser.INSTANCE.getArray(json, "job_categories"));
        new IdentifiedRecordList(JsonParser.INSTANCE.getArray(json, "workforce_stores"));
        this.jobReports = new NotificationTemplateList(JsonParser.INSTANCE.getArray(json, "job_reports"));
        this.jobTargetFields = new JobTransitionStatsList(JsonParser.INSTANCE.getArray(json, "job_target_fields"));
        new IncentiveList(JsonParser.INSTANCE.getArray(json, "job_incentive_fields"));
        // is_worker defaults to false when the key is absent.
        this.isWorker = JsonParser.INSTANCE.getBoolean(json, "is_worker", false);
    }

    /**
     * Keeps, in stored order, each additional field that is customer-visible and contains the
     * given transition; no match gives an empty list, not null.
     */
    public final JobFieldList getCustomerFieldsForTransition(StateTransition stateTransition) {
        JobFieldList fields = new JobFieldList();
        for (JobField jobField : this.additionalJobFields) {
            if (jobField.isVisibleToCustomer() && jobField.containsTransition(stateTransition)) {
                fields.add(jobField);
            }
        }
        return fields;
    }

    /**
     * Same filter as getCustomerFieldsForTransition but on worker visibility, so a field visible
     * to both sides appears in both results.
     */
    public final JobFieldList getOptionalFieldsForTransition(StateTransition stateTransition) {
        JobFieldList fields = new JobFieldList();
        for (JobField jobField : this.additionalJobFields) {
            if (jobField.isVisibleToWorker() && jobField.containsTransition(stateTransition)) {
                fields.add(jobField);
            }
        }
        return fields;
    }

    /**
     * Unlike getDefaultFieldsForTransition, this ignores transitions and returns every
     * customer-visible default field.
     */
    public final DefaultJobFieldList getRequiredDefaultFields() {
        DefaultJobFieldList jobFieldList = new DefaultJobFieldList();
        for (DefaultJobField jobField : this.defaultJobFields) {
            if (jobField.isVisibleToCustomer()) {
                jobFieldList.add(jobField);
            }
        }
        return jobFieldList;
    }

    /**
     * Default fields for the customer on one transition; default fields are tested with
     * hasTransition, while additional fields use containsTransition.
     */
    public final DefaultJobFieldList getDefaultFieldsForTransition(StateTransition stateTransition) {
        DefaultJobFieldList jobFieldList = new DefaultJobFieldList();
        for (DefaultJobField jobField : this.defaultJobFields) {
            if (jobField.isVisibleToCustomer() && jobField.hasTransition(stateTransition)) {
                jobFieldList.add(jobField);
            }
        }
        return jobFieldList;
    }

    /**
     * Every worker-visible default field, whatever the transition.
     */
    public final DefaultJobFieldList getOptionalDefaultFields() {
        DefaultJobFieldList jobFieldList = new DefaultJobFieldList();
        for (DefaultJobField jobField : this.defaultJobFields) {
            if (jobField.isVisibleToWorker()) {
                jobFieldList.add(jobField);
            }
        }
        return jobFieldList;
    }

    /**
     * Worker-visible default fields that also have the given transition; workerAdditionalFields
     * relies on this filtered form, not on getOptionalDefaultFields.
     */
    public final DefaultJobFieldList getOptionalDefaultFieldsForTransition(StateTransition stateTransition) {
        DefaultJobFieldList jobFieldList = new DefaultJobFieldList();
        for (DefaultJobField jobField : this.defaultJobFields) {
            if (jobField.isVisibleToWorker() && jobField.hasTransition(stateTransition)) {
                jobFieldList.add(jobField);
            }
        }
        return jobFieldList;
    }

    public final CategoryList getJobCategories() {
        return this.jobCategories;
    }

    /**
     * Builds the full filtered list only to test its size, so the result is true once at least one
     * group passes containsTransitionField.
     */
    public final boolean hasJobsFor(StateTransition stateTransition) {
        return getJobsForTransition(stateTransition).size() > 0;
    }

    /**
     * Keeps, in stored order, each field group whose containsTransitionField(transition) is true.
     */
    public final JobTypeList getJobsForTransition(StateTransition stateTransition) {
        JobTypeList jobList = new JobTypeList();
        for (JobType jobType : this.additionalJobFieldGroups) {
            if (jobType.containsTransitionField(stateTransition)) {
                jobList.add(jobType);
            }
        }
        return jobList;
    }

    /**
     * True when getGroupsForTransition finds at least one group.
     */
    public final boolean hasGroupsFor(StateTransition stateTransition) {
        return getGroupsForTransition(stateTransition).size() > 0;
    }

    /**
     * Keeps each group for which the JobType method removeTransitionField(transition) returns
     * true; which groups pass rests entirely on that method.
     */
    public final JobTypeList getGroupsForTransition(StateTransition stateTransition) {
        JobTypeList jobList = new JobTypeList();
        for (JobType jobType : this.additionalJobFieldGroups) {
            if (jobType.removeTransitionField(stateTransition)) {
                jobList.add(jobType);
            }
        }
        return jobList;
    }

    // The names the job form reads its field sets under. Workers get the worker-visible fields
    // and groups of a transition, customers the customer-visible ones.
    public final JobFieldList workerFields(StateTransition stateTransition) {
        return getOptionalFieldsForTransition(stateTransition);
    }

    public final JobFieldList customerFields(StateTransition stateTransition) {
        return getCustomerFieldsForTransition(stateTransition);
    }

    public final JobTypeList workerJobTypes(StateTransition stateTransition) {
        return getGroupsForTransition(stateTransition);
    }

    public final JobTypeList customerJobTypes(StateTransition stateTransition) {
        return getJobsForTransition(stateTransition);
    }

    /**
     * The default-field aliases use the transition-filtered queries, so a worker or customer sees
     * only default fields tied to the current transition.
     */
    public final DefaultJobFieldList workerAdditionalFields(StateTransition stateTransition) {
        return getOptionalDefaultFieldsForTransition(stateTransition);
    }

    public final DefaultJobFieldList customerAdditionalFields(StateTransition stateTransition) {
        return getDefaultFieldsForTransition(stateTransition);
    }

    /** The options of the Job Type field: the job categories (id and title). */
    public final java.util.List<FieldOption> additionalUserFieldOptions() {
        java.util.List<FieldOption> options = new java.util.ArrayList<>();
        for (Category category : this.jobCategories) {
            // Each category is turned back into a JSONObject from its toString() text before a
            // FieldOption is built, so this relies on that text being JSON; no categories gives an
            // empty option list.
            options.add(new FieldOption(JsonParser.INSTANCE.parseObject(category.toString())));
        }
        return options;
    }
}
