/*
 * Describes one built-in job form field parsed from JSON: its name, mandatory and visibility
 * flags, and lists of job stages and transitions. The name string alone decides the field's kind,
 * because each is-check compares it to one fixed label. getFieldKey, getFieldType and fieldType
 * translate that kind into a key, a numeric code or a form row type. hasState and hasTransition
 * test list membership by id.
 */
package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultJobField extends JsonModel {

    public final boolean hasState(JobStage state) {
        // Linear scan comparing ids with Intrinsics.areEqual, which is null-safe, so two null ids
        // count as a match.
        Iterator<JobStage> iterator = this.jobStates.iterator();

        while(iterator.hasNext()) {
            JobStage jobState = iterator.next();
            String stateId = jobState.getId();
            if (Intrinsics.areEqual(stateId, state.getId())) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasTransition(StateTransition jobTransition) {
        // Same null-safe id scan as hasState, over the transitions.
        Iterator<StateTransition> iterator = this.jobTransitions.iterator();

        while(iterator.hasNext()) {
            StateTransition transition = iterator.next();
            if (Intrinsics.areEqual(transition.getId(), jobTransition.getId())) {
                return true;
            }
        }

        return false;
    }

    public final boolean isVisibleToCustomer() {
        return this.visibleToCustomer;
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final boolean isVisibleToWorker() {
        return this.visibleToWorker;
    }

    public final boolean isScheduledTime() {
        // Matching is exact and case-sensitive; a name with extra spaces or different casing
        // matches none of the labels.
        return Intrinsics.areEqual(this.name, "Scheduled Time");
    }

    public final boolean isCustomerSignature() {
        return Intrinsics.areEqual(this.name, "Customer Signature");
    }

    public final boolean isJobType() {
        return Intrinsics.areEqual(this.name, "Job Type");
    }

    public final boolean isCustomerLocation() {
        return Intrinsics.areEqual(this.name, "Customer Location");
    }

    public final boolean isCustomerPhone() {
        return Intrinsics.areEqual(this.name, "Customer Phone");
    }

    public final boolean isAmount() {
        return Intrinsics.areEqual(this.name, "Amount");
    }

    public final boolean isDescription() {
        return Intrinsics.areEqual(this.name, "Description");
    }

    public final boolean isCustomerEmail() {
        return Intrinsics.areEqual(this.name, "Customer Email");
    }

    public final boolean isCustomerName() {
        return Intrinsics.areEqual(this.name, "Customer Name");
    }

    public final String getName() {
        return this.name;
    }

    public final int getFieldType() {
        // Checks Job Type, Amount, Customer Location, then Scheduled Time, returning 1, 4, 7 or
        // 11; every other name, Customer Signature included, gives 0.
        return this.isJobType() ? 1 : (this.isAmount() ? 4 : (this.isCustomerLocation() ? 7 : (this.isScheduledTime() ? 11 : 0)));
    }

    public final String getFieldKey() {
        // Maps each of the nine labels to its snake_case key; an unknown name, or the default
        // empty name, gives the empty string.
        return this.isCustomerName() ? "customer_name" : (this.isCustomerEmail() ? "customer_email" : (this.isCustomerPhone() ? "customer_phone" : (this.isAmount() ? "amount" : (this.isCustomerLocation() ? "customer_location" : (this.isJobType() ? "job_type" : (this.isDescription() ? "description" : (this.isScheduledTime() ? "scheduled_time" : (this.isCustomerSignature() ? "customer_signature" : ""))))))));
    }

    public DefaultJobField(JSONObject json) {
        super(json.toString());
        // id must be present or construction fails; name defaults to empty, mandatory to false,
        // and both visibility flags to true.
        Intrinsics.checkNotNull(JsonParser.INSTANCE.getString(json, "id"));
        this.name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "");
        this.mandatory = JsonParser.INSTANCE.getBoolean(json, "mandatory", false);
        this.visibleToWorker = JsonParser.INSTANCE.getBoolean(json, "visible_to_worker", true);
        this.visibleToCustomer = JsonParser.INSTANCE.getBoolean(json, "visible_to_customer", true);
        this.jobTransitions = new StateTransitionList(JsonParser.INSTANCE.getArray(json, "job_transitions"));
        this.jobStates = new JobStageList(JsonParser.INSTANCE.getArray(json, "job_states"));
    }

    private final StateTransitionList jobTransitions;
    private final JobStageList jobStates;
    private final String name;
    private final boolean mandatory;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;

    // The names the job form reads a default field under.
    public final String fieldId() {
        // Returns getFieldKey, so an unrecognised name gives an empty id.
        return getFieldKey();
    }

    public final String label() {
        return this.name;
    }

    /**
     * The form row type (FormItem's codes): Job Type a dropdown of its options, Amount a number,
     * Scheduled Time a date and time, Customer Signature a file (drawn on the signature pad),
     * Customer Location a location, any other a text field.
     */
    public final int fieldType() {
        io.aida.plato.forms.FormItem.Companion types = io.aida.plato.forms.FormItem.Companion;
        return isJobType() ? types.getDropdownType() : isAmount() ? types.getNumberType() : isScheduledTime() ? types.getTimeType() : isCustomerSignature() ? types.getFileType() : isCustomerLocation() ? types.getLocationType() : types.getTextType();
    }

    public final boolean isRequired() {
        // Same mandatory flag, false by default.
        return this.mandatory;
    }

    /** The Job Type field offers the job categories of the config as its options. */
    public final boolean hasUserOptions() {
        return isJobType();
    }
}
