/*
 * Exhibitor category parsed from JSON, keeping only its optional title besides the raw JSON that
 * JsonModel holds.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ExhibitorCategory extends JsonModel implements Comparable<ExhibitorCategory> {
    @Nullable
    private final String title;

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    /**
     * Every pair compares as equal, so the titles play no part in ordering.
     */
    @Override
    public int compareTo(ExhibitorCategory another) {
        return 0;
    }

    public ExhibitorCategory(@NotNull final JSONObject json) {
        super(json.toString());
        this.title = JsonParser.INSTANCE.getString(json,"title");
        JsonParser.INSTANCE.getString(json,"id");
    }
}
