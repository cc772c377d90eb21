/*
 * Wraps a single count read from the "total" key of a JSON object, with 0 passed as the default,
 * so callers get a plain int.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
public final class TotalCount extends JsonModel {

    private final int total;

    public TotalCount(@NotNull JSONObject json) {
        super(json.toString());

        total = JsonParser.INSTANCE.getInt(json, "total", 0);
    }

    public final int getTotal() {
        return total;
    }



}
