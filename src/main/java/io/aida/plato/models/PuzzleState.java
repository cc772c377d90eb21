/*
 * A cached puzzle record whose cache key is the required "puzzle_id"; the whole JSON goes to
 * CachedItem as text.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PuzzleState extends CachedItem {
    private final String puzzleId;

    public PuzzleState(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String id = JsonParser.INSTANCE.getString(json, "puzzle_id");
        // A missing "puzzle_id" throws NullPointerException, so getKey never returns null.
        Intrinsics.checkNotNull(id);
        this.puzzleId = id;
        JsonParser.INSTANCE.getInt(json, "moves", -1);
    }

    @Override
    public String getKey() {
        return this.puzzleId;
    }
}
