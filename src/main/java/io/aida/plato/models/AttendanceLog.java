/*
 * Parses one attendance log from JSON into immutable fields: ticket, location and author ids,
 * adult and kid counts, a marker and a database id. The ticket id is mandatory, while every other
 * stored field falls back to a default when its key is absent.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class AttendanceLog extends JsonModel {

    private final String ticketId;

    private final String locationId;

    private final String authorId;

    private final Integer adults;

    private final Integer kids;

    private final Double marker;

    /**
     * Starts at -1 and is reassigned only by the constructor, which also falls back to -1 when
     * database_id is absent.
     */
    private long databaseId = -1;

    public AttendanceLog(JSONObject jsonObject) {
        super(jsonObject.toString());
        databaseId = JsonParser.INSTANCE.getLong(jsonObject, "database_id", -1);
        JsonParser.INSTANCE.getStringOrDefault(jsonObject, "organisation_id", "");
        // If the parser yields null for ticket_id, construction throws NullPointerException, so
        // every built log has a ticket id that groupByTicket can use as a key.
        ticketId = Objects.requireNonNull(JsonParser.INSTANCE.getString(jsonObject, "ticket_id"));
        locationId = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "location_id", "");
        JsonParser.INSTANCE.getStringOrDefault(jsonObject, "event_id", "");
        authorId = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "author_id", "");
        JsonParser.INSTANCE.getStringOrDefault(jsonObject, "device_id", "");
        // Missing counts default to 0, so the adult and kid reducers can unbox and add them
        // without null checks.
        adults = JsonParser.INSTANCE.getInt(jsonObject, "adults", 0);
        kids = JsonParser.INSTANCE.getInt(jsonObject, "kids", 0);
        // A marker of -1.0 means the JSON carried none.
        marker = JsonParser.INSTANCE.getDoubleOrDefault(jsonObject, "marker", -1.0);
        JsonParser.INSTANCE.getLong(jsonObject, "client_timestamp", -1);
    }

    public final String getTicketId() {
        return ticketId;
    }

    public final String getLocationId() {
        return locationId;
    }

    public final String getAuthorId() {
        return authorId;
    }

    public final Integer getAdults() {
        return adults;
    }

    public final Integer getKids() {
        return kids;
    }

    public final Double getMarker() {
        return marker;
    }

    public final long getDatabaseId() {
        return databaseId;
    }
}
