/*
 * Describes one move from a source state to a target state, read from JSON. It holds an id, the
 * target state, a title, notices for worker and customer, and flags for visibility, workforce
 * store selection and webhook handling. from_state_id and to_state_id must be present, and each
 * flag falls back to a default when its key is absent.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class StateTransition extends JsonModel {

    private final String id;
    private final String toStateId;
    private final String title;
    private final String workerNotice;
    private final String customerNotice;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;
    private final boolean visibleOnlyIfAssigned;
    private final boolean selectWorkforceStore;
    private final boolean webhook;

    public StateTransition(JSONObject json) {
        super(json.toString());

        // The id is not null-checked, unlike from_state_id and to_state_id.
        this.id = JsonParser.INSTANCE.getString(json, "id");
        // "from_state_id" is required but not kept
        Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "from_state_id"));
        // A missing to_state_id throws NullPointerException, since a transition needs a target
        // state.
        this.toStateId = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "to_state_id"));
        this.title = JsonParser.INSTANCE.getString(json, "title");
        this.workerNotice = JsonParser.INSTANCE.getString(json, "worker_notice");
        this.customerNotice = JsonParser.INSTANCE.getString(json, "customer_notice");
        // Visibility to worker and customer defaults to false when the keys are absent.
        this.visibleToWorker = JsonParser.INSTANCE.getBoolean(json, "visible_to_worker", false);
        this.visibleToCustomer = JsonParser.INSTANCE.getBoolean(json, "visible_to_customer", false);
        // Unlike the other flags this one defaults to true when its key is absent.
        this.visibleOnlyIfAssigned = JsonParser.INSTANCE.getBoolean(json, "visible_only_if_assigned", true);
        this.selectWorkforceStore = JsonParser.INSTANCE.getBoolean(json, "select_workforce_store", false);
        // The JSON key is is_webhook, and this flag also decides isFinal.
        this.webhook = JsonParser.INSTANCE.getBoolean(json, "is_webhook", false);
    }

    public String getCustomerNotice() {
        return customerNotice;
    }

    public String getToStateId() {
        return toStateId;
    }

    public String getWorkerNotice() {
        return workerNotice;
    }

    public boolean isSelectWorkforceStore() {
        return selectWorkforceStore;
    }

    public boolean isVisibleOnlyIfAssigned() {
        return visibleOnlyIfAssigned;
    }

    public boolean isVisibleToCustomer() {
        return visibleToCustomer;
    }

    public boolean isVisibleToWorker() {
        return visibleToWorker;
    }

    public boolean isWebhook() {
        return webhook;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    // The notices are what the job form asks the worker or customer to confirm.
    public String workerConfirmMessage() {
        return workerNotice;
    }

    /**
     * Returns the customer notice unchanged, as the customer-side counterpart of
     * workerConfirmMessage.
     */
    public String customerConfirmMessage() {
        return customerNotice;
    }

    /**
     * A webhook transition hands the job to an outside system (customers get its form on first
     * load), so after it the job form only confirms and opens no job view.
     */
    public boolean isFinal() {
        return webhook;
    }
}
