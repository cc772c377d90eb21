/*
 * Records which option was chosen in a poll, cached under the poll's identity.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class PollOptionRef extends CachedItem {
    private final String pollIdentity;
    private final String pollOptionId;

    /**
     * A static helper lets the null check run before the superclass constructor, which Java
     * requires to be the first statement.
     */
    private static String toJsonString(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        String text = json.toString();
        Intrinsics.checkNotNullExpressionValue(text, "json.toString()");
        return text;
    }

    public PollOptionRef(JSONObject json) {
        super(toJsonString(json));


        String pollOptionId = JsonParser.INSTANCE.getString(json, "poll_option_id");

        Intrinsics.checkNotNull(pollOptionId);
        this.pollOptionId = pollOptionId;

        String pollIdentity = JsonParser.INSTANCE.getString(json, "poll_identity");
        Intrinsics.checkNotNull(pollIdentity);
        this.pollIdentity = pollIdentity;
    }

    /**
     * Keyed by poll identity, not option id, so refs for options of the same poll share one key.
     */
    @Override
    public String getKey() {
        return this.pollIdentity;
    }

    public final String getPollOptionId() {
        return this.pollOptionId;
    }
}
