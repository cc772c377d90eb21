/*
 * Represents one job stage parsed from JSON, with a customer message, a worker message, display
 * flags and the transitions listed under "job_transitions". Its rank comes from "position", so
 * RankedModel ordering follows that number. getMatchingTransition searches the stage's own
 * transitions for one that leads into this stage.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;
import io.aida.plato.util.json.JsonParser;

public final class JobStage extends RankedModel<JobStage> {
    private final String id;
    private final String customerMessage;
    private final String title;
    private final StateTransitionList transitions;
    private final int position;

    private final boolean isDefault;
    private final String workerMessage;
    private final Boolean canAddNotes;
    private final boolean hidden;

    public JobStage(JSONObject json) {
        super(json.toString());
        // The id is required: a null from the parser throws NullPointerException during
        // construction.
        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
        customerMessage = JsonParser.INSTANCE.getString(json, "customer_message");
        title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        transitions = new StateTransitionList(JsonParser.INSTANCE.getArray(json, "job_transitions"));
        position = JsonParser.INSTANCE.getInt(json, "position", 0);
        isDefault = JsonParser.INSTANCE.getBoolean(json, "is_default", false);
        workerMessage = JsonParser.INSTANCE.getString(json, "worker_message");
        canAddNotes = JsonParser.INSTANCE.getBoolean(json, "can_add_notes", false);
        hidden = JsonParser.INSTANCE.getBoolean(json, "is_hidden", false);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int rank() {
        return position;
    }

    public StateTransitionList getTransitions() {
        return transitions;
    }

    public String getCustomerMessage() {
        return customerMessage;
    }

    public StateTransition getMatchingTransition() {
        // Returns the first transition, in list order, whose target state id equals this stage's
        // id, or null when none does.
        for (StateTransition transition : transitions) {
            if (Objects.equals(transition.getToStateId(), id)) {
                return transition;
            }
        }
        return null;
    }

    public String getWorkerMessage() {
        return workerMessage;
    }

    public Boolean getCanAddNotes() {
        return canAddNotes;
    }

    /** A hidden stage is not shown on the job cards. */
    public boolean isHidden() {
        return hidden;
    }
}
