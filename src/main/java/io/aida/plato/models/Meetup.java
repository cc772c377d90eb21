/*
 * Builds a meetup summary from JSON: name, capacity, attendee list and an optional cover image
 * URL. The count getters return numbers as strings for display.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class Meetup extends JsonModel {
    @Nullable
    private final String coverUrl;
    @NotNull
    private final String name;
    private final int capacity;
    @NotNull
    private final UserList attendees;


    @Nullable
    public final String getCoverUrl() {
        return this.coverUrl;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    /**
     * For a capacity of 20 this returns "20"; the value is required JSON, so it is never a
     * placeholder.
     */
    @NotNull
    public final String getCapacityText() {
        return String.valueOf(this.capacity);
    }

    /**
     * Counts the parsed attendees, so "0" for an empty or absent array, assuming UserList handles
     * a missing array.
     */
    @NotNull
    public final String getAttendeeCountText() {
        return String.valueOf(this.attendees.size());
    }

    public Meetup(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        // id, status and capacity must be present; each checkNotNull throws on a missing value,
        // even though only capacity is kept.
        String id = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(id);

        String name = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "name", "");
        this.name = name;
        Integer status = JsonParser.INSTANCE.getInteger(jsonObject, "status");
        Intrinsics.checkNotNull(status);
        status.intValue();

        Integer capacity = JsonParser.INSTANCE.getInteger(jsonObject, "capacity");
        Intrinsics.checkNotNull(capacity);
        this.capacity = capacity.intValue();
        JSONObject exhibitorJson = JsonParser.INSTANCE.getObject(jsonObject, "exhibitor");
        if (exhibitorJson != null) {
            new Exhibitor(exhibitorJson);
        }

        this.attendees = new UserList(JsonParser.INSTANCE.getArray(jsonObject, "attendees"));
        // The cover URL is read from the "cover1_url" key and stays null when absent.
        this.coverUrl = JsonParser.INSTANCE.getString(jsonObject, "cover1_url");
    }
}
