/*
 * Maps a job JSON object to an immutable model shared by customer and worker views. The
 * constructor fills missing strings with "" and missing nested objects (category, location, state)
 * with models built from {}, so those are never null. It generates "NEWJOB-" and "NEWJOBID-" ids
 * when none are present, which isNewJob later detects. The stage transitions in jobState are
 * filtered per viewer by getCustomerItems and getWorkerItems. getFieldValue maps a DefaultJobField
 * to its display string. The methods below the Companion block repeat these getters under other
 * names.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

import io.aida.plato.util.NiceDateUtil;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.threeten.bp.ZonedDateTime;

public class Job extends JsonModel implements Comparable<Job> {
    private final String id;
    private final String externalId;
    private final String jobId;
    private final String customerId;
    private final String workerId;
    private final String description;
    private final ZonedDateTime scheduledTime;
    private final Double amount;
    private final String notes;
    private final String customerSignatureUrl;
    private final String customerName;
    private final String customerPhone;
    private final String customerEmail;
    private final Category category;
    private final String workforceStoreId;
    private final Address location;
    private final User worker;
    private final JSONObject additionalFields;
    private final Date updatedTime;
    private final JobStage jobState;
    private final boolean customerComplete;
    private static final String TYPE = "JOB";

    public Job(JSONObject jsonObject) {
        super(jsonObject.toString());
        // Without an "id" the job gets a random "NEWJOB-" id. isNewJob relies on that prefix, so
        // changing it breaks that check.
        this.id = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "id", "NEWJOB-".concat(UUID.randomUUID().toString()));
        this.externalId = JsonParser.INSTANCE.getString(jsonObject, "external_id");
        // A job without "job_id" gets a random "NEWJOBID-" value, which getDisplayId shows when
        // external_id is blank.
        this.jobId = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "job_id", "NEWJOBID-".concat(UUID.randomUUID().toString()));
        this.customerId = JsonParser.INSTANCE.getString(jsonObject, "customer_id");
        this.workerId = JsonParser.INSTANCE.getString(jsonObject, "worker_id");
        this.description = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "description", "");
        // scheduledTime, amount and updatedTime can be null when absent; nothing here supplies a
        // default.
        this.scheduledTime = JsonParser.INSTANCE.getDateTime(jsonObject, "time");
        this.amount = JsonParser.INSTANCE.getDouble(jsonObject, "amount");
        this.notes = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "notes", "");
        this.customerSignatureUrl = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "customer_signature_url", "");
        this.customerName = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "customer_name", "");
        this.customerPhone = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "customer_phone", "");
        this.customerEmail = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "customer_email", "");
        // Category, location and job state are built from {} when absent, so their getters never
        // return null. The worker, by contrast, is null when "worker" is missing.
        this.category = new Category(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "job_category", new JSONObject()));
        this.workforceStoreId = JsonParser.INSTANCE.getString(jsonObject, "workforce_store_id");
        this.location = new Address(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "job_location", new JSONObject()));
        this.worker = JsonParser.INSTANCE.getObject(jsonObject, "worker") == null ? null : new User(JsonParser.INSTANCE.getObject(jsonObject, "worker"));
        this.additionalFields = JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "additional_fields", new JSONObject());
        this.updatedTime = JsonParser.INSTANCE.getDate(jsonObject, "updated_time");
        this.jobState = new JobStage(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "job_state", new JSONObject()));
        this.customerComplete = JsonParser.INSTANCE.getBoolean(jsonObject, "customer_complete", false);
        JsonParser.INSTANCE.getBoolean(jsonObject, "worker_complete", false);
    }

    public final JSONObject getAdditionalFields() {
        return this.additionalFields;
    }

    public final String getLocationId() {
        return this.location.getAddress();
    }

    public final Double getAmount() {
        return this.amount;
    }

    /**
     * Uses Double's text form: 12.5 gives "12.5" and 100 gives "100.0". A null amount gives "".
     */
    public final String getAmountString() {
        if (this.amount != null) {
            String doubleString = String.valueOf(this.amount.doubleValue());
            if (doubleString == null) {
                return "";
            } else {
                return doubleString;
            }
        }
        return "";
    }

    /**
     * Keeps transitions visible to customers. A transition also marked visible-only-if-assigned is
     * kept only when the given user's id equals customerId. With a null user every
     * customer-visible transition is kept, so the assignment check is skipped entirely.
     */
    public final StateTransitionList getCustomerItems(User user) {
        StateTransitionList customerStageTransitions = new StateTransitionList();
        Iterator iterator = this.jobState.getTransitions().iterator();
        while (iterator.hasNext()) {
            StateTransition jobStateTransitionEntry = (StateTransition) iterator.next();
            if (!jobStateTransitionEntry.isVisibleToCustomer() || !jobStateTransitionEntry.isVisibleOnlyIfAssigned() || user == null) {
                if (jobStateTransitionEntry.isVisibleToCustomer()) {
                    customerStageTransitions.add(jobStateTransitionEntry);
                }
            } else if (Intrinsics.areEqual(user.getId(), this.customerId)) {
                customerStageTransitions.add(jobStateTransitionEntry);
            }
        }
        return customerStageTransitions;
    }

    /**
     * Same filter as getCustomerItems, but with worker visibility and workerId.
     */
    public final StateTransitionList getWorkerItems(User user) {
        StateTransitionList workerStageTransitions = new StateTransitionList();
        Iterator iterator = this.jobState.getTransitions().iterator();
        while (iterator.hasNext()) {
            StateTransition jobStateTransitionEntry = (StateTransition) iterator.next();
            if (!jobStateTransitionEntry.isVisibleToWorker() || !jobStateTransitionEntry.isVisibleOnlyIfAssigned() || user == null) {
                if (jobStateTransitionEntry.isVisibleToWorker()) {
                    workerStageTransitions.add(jobStateTransitionEntry);
                }
            } else if (Intrinsics.areEqual(user.getId(), this.workerId)) {
                workerStageTransitions.add(jobStateTransitionEntry);
            }
        }
        return workerStageTransitions;
    }

    public final String getCustomerEmail() {
        return this.customerEmail;
    }

    public final String getCustomerName() {
        return this.customerName;
    }

    public final String getCustomerPhone() {
        return this.customerPhone;
    }

    public final String getCustomerSignatureUrl() {
        return this.customerSignatureUrl;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Category getCategory() {
        return this.category;
    }

    /**
     * Prefers the external id and falls back to jobId when the external id is blank, so a new job
     * shows its generated "NEWJOBID-" value.
     */
    public final String getDisplayId() {
        return StringUtils.isBlank(this.externalId) ? this.jobId : this.externalId;
    }

    public final Address getLocation() {
        return this.location;
    }

    public final JobStage getJobState() {
        return this.jobState;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final ZonedDateTime getScheduledTime() {
        return this.scheduledTime;
    }

    public final Date getUpdatedTime() {
        return this.updatedTime;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * A null key throws. A missing or non-string key in additional_fields resolves to "" through
     * the parser default.
     */
    public final String getAdditionalField(String key) {
        Intrinsics.checkNotNull(key);
        return JsonParser.INSTANCE.getStringOrDefault(this.additionalFields, key, "");
    }

    /**
     * Checks the option's flags in a fixed order and returns at the first match. Customer location
     * and signature always yield "", as does an option with no matching flag. The amount is
     * formatted like getAmountString, and the job type is given as the category id rather than its
     * name.
     */
    public final String getFieldValue(DefaultJobField jobFieldOption) {
        if (jobFieldOption.isCustomerEmail()) {
            return this.customerEmail;
        }
        if (jobFieldOption.isCustomerName()) {
            return this.customerName;
        }
        if (jobFieldOption.isCustomerPhone()) {
            return this.customerPhone;
        }
        if (jobFieldOption.isAmount()) {
            if (this.amount != null) {
                String doubleString = String.valueOf(this.amount.doubleValue());
                if (doubleString == null) {
                    return "";
                } else {
                    return doubleString;
                }
            }
            return "";
        }
        if (jobFieldOption.isCustomerLocation()) {
            return "";
        }
        if (jobFieldOption.isJobType()) {
            return this.category.getId();
        }
        if (jobFieldOption.isDescription()) {
            return this.description;
        }
        if (jobFieldOption.isScheduledTime()) {
            return NiceDateUtil.toFullDateTime(this.scheduledTime);
        }
        if (jobFieldOption.isCustomerSignature()) {
            return "";
        }
        return "";
    }

    public final User getWorker() {
        return this.worker;
    }

    public final String getWorkforceStoreId() {
        return this.workforceStoreId;
    }

    /**
     * True when the location's address is not blank; a location built from {} is expected to
     * report false.
     */
    public final boolean hasLocationId() {
        return StringUtils.isNotBlank(this.location.getAddress());
    }

    public final boolean isCustomerComplete() {
        return this.customerComplete;
    }

    /**
     * Case-sensitive prefix test. It is true for generated ids and for any stored id that happens
     * to start with "NEWJOB".
     */
    public final boolean isNewJob() {
        return StringsKt.startsWith(this.id, "NEWJOB", false);
    }

    /**
     * Two jobs with equal scheduledTime values, both null included, compare as 0. Otherwise
     * earlier jobs sort first. A null scheduledTime on this side only throws.
     */
    @Override
    public int compareTo(Job mixed) {
        if (Intrinsics.areEqual(this.scheduledTime, mixed.scheduledTime)) {
            return 0;
        }
        ZonedDateTime thisModelTime = this.scheduledTime;
        ZonedDateTime otherModelTime = mixed.scheduledTime;
        return thisModelTime.isBefore(otherModelTime) ? -1 : 1;
    }

    /**
     * Static holder that returns the "JOB" constant both as the type and as the key.
     */
    public static final class Companion {
        public final String getType() {
            return TYPE;
        }

        public final String getKey() {
            return TYPE;
        }

        private Companion() {
        }
    }

    public static final Companion COMPANION = new Companion();

    // The names the screens and event handlers read this type name under.
    public static final Companion Companion = COMPANION;

    /**
     * Static forms of the same "JOB" constant, under the names callers use.
     */
    public static String getType() {
        return TYPE;
    }

    public static String itemType() {
        return TYPE;
    }

    public static String typeName() {
        return TYPE;
    }

    /**
     * Same text as getAmountString, including "" for a null amount.
     */
    public final String getFormattedAmount() {
        return getAmountString();
    }

    // The names the job cards read these fields under.
    public final String description() {
        return getDescription();
    }

    public final ZonedDateTime scheduledAt() {
        return getScheduledTime();
    }

    public final String jobNumber() {
        return getDisplayId();
    }

    public final Category jobType() {
        return getCategory();
    }

    public final JobStage jobState() {
        return getJobState();
    }

    /** The job's place as shown on its card: the address of its location, or null. */
    public final String locationName() {
        Address location = getLocation();
        return location != null ? location.getAddress() : null;
    }

    // The names the job form reads stored values under.
    public final String additionalFieldValue(DefaultJobField field) {
        return getFieldValue(field);
    }

    /**
     * Looks the id up in additional_fields only, with "" when absent.
     */
    public final String fieldValue(String fieldId) {
        return getAdditionalField(fieldId);
    }

    /**
     * Same JobStage as getJobState and jobState.
     */
    public final JobStage getState() {
        return getJobState();
    }
}
