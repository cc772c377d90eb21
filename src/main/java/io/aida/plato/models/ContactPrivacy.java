/*
 * Answers privacy questions about a contact by reading keys from the kept JSON object on each
 * call; a flag counts as shown only when its value equals "everyone".
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ContactPrivacy extends JsonModel {

    private final JSONObject json;

    public ContactPrivacy(@NotNull JSONObject jsonObj) {
        super(jsonObj.toString());

        json = jsonObj;
    }

    public final boolean isAssistantPhoneShown() {
        // Any other value, including the "noone" default passed here, yields false.
        return Objects.equals(JsonParser.INSTANCE.getStringOrDefault(json, "show_assistant_phone", "noone"), "everyone");
    }

    public final boolean isRequestMeetingShown() {
        return Objects.equals(JsonParser.INSTANCE.getStringOrDefault(json, "show_request_meeting", "noone"), "everyone");
    }
}
