/*
 * Models a content page that belongs to a named parent. It keeps its title, text body and
 * position, and reads its sections from a key built from that parent name. Pages rank by position
 * through RankedModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ContentPage extends RankedModel<ContentPage> {
    @NotNull
    private final AnnouncementList sections;
    @NotNull
    private final String belongsTo;
    @NotNull
    private final String title;

    @NotNull
    private final String content;

    private final int position;

    @NotNull
    public final String getBelongsTo() {
        return this.belongsTo;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    @NotNull
    public final AnnouncementList getSections() {
        return this.sections;
    }

    public final boolean hasSections() {
        return this.sections.size() > 0;
    }

    /**
     * Rank is the JSON "position", defaulting to 0, so pages without one rank together at the
     * lowest value.
     */
    @Override
    public int rank() {
        return this.position;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public ContentPage(@NotNull JSONObject json, @NotNull String belongsTo) {
        super(json.toString());

        this.belongsTo = belongsTo;

        String title = JsonParser.INSTANCE.getString(json, "title");
        Intrinsics.checkNotNull(title);
        this.title = title;

        // A missing "content" becomes the empty string rather than null.
        String content = JsonParser.INSTANCE.getStringOrDefault(json, "content", "");
        this.content = content;
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        // The sections key combines the owner name with a suffix; for belongsTo "info" the array
        // is read from "info_sections".
        this.sections = new AnnouncementList(JsonParser.INSTANCE.getArray(json, this.belongsTo + "_sections"));
    }
}
