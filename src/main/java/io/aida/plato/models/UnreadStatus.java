/*
 * Reads one unread flag from a JSON object at construction, passing false as its default, and
 * exposes it through isUnread; the JsonModel parent receives the full JSON text.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
public final class UnreadStatus extends JsonModel {

    private final boolean unread;

    public UnreadStatus(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        unread = JsonParser.INSTANCE.getBoolean(jsonObject, "unread", false);
    }

    public final boolean isUnread() {
        return unread;
    }

}
