/*
 * Reads an optional min bound and max bound as longs and keeps the JSON text in JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class LongRange extends JsonModel {
    private final long max;
    private final long min;

    public LongRange(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        // A missing bound falls back to the extreme long value, so an absent side leaves the range
        // open on that side.
        this.min = JsonParser.INSTANCE.getLong(json, "min", Long.MIN_VALUE);
        this.max = JsonParser.INSTANCE.getLong(json, "max", Long.MAX_VALUE);
    }

    public final long getMax() {
        return this.max;
    }

    public final long getMin() {
        return this.min;
    }
}
