/*
 * Models a scheduled meeting read from JSON and shows it as a CalendarEvent. It keeps the
 * meeting's start and end date-times, optional accepted and requested appointments, an optional
 * location and a status flag. The CalendarEvent getters return these fields, and the day-level
 * instants are derived from the stored ZonedDateTime values. Sorting through compareTo uses each
 * event's getEndTime().
 */
package io.aida.plato.models;

import io.aida.plato.util.NiceDateUtil;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

public final class Meeting extends JsonModel implements CalendarEvent {
    @NotNull
    private final String id;
    @Nullable
    private final Appointment requested;
    @Nullable
    private final Appointment accepted;
    @NotNull
    private final String title;
    @NotNull
    private final LocalDate date;
    @NotNull
    private final ZonedDateTime startTime;
    @NotNull
    private final ZonedDateTime endTime;
    private final int status;
    @Nullable
    private final NamedLocation location;
    @NotNull
    private final LabelList comments;
    private final ZonedDateTime startDateTime;
    private final ZonedDateTime endDateTime;
    @Nullable
    private CalendarCategory locationHolder;


    @Override
    @NotNull
    public String getSubtitle() {
        return this.getTitle();
    }

    @Override
    @Nullable
    public CalendarCategory getCategory() {
        return this.locationHolder;
    }

    /**
     * Takes the year, month and day from startTime in its own zone, so a start of 23:30 at an
     * offset of +05:30 gives that local date, not the UTC date.
     */
    @Override
    @NotNull
    public LocalDate getStartInstant() {
        return LocalDate.of(this.startTime.getYear(), this.startTime.getMonth(), this.startTime.getDayOfMonth());
    }

    /**
     * The order follows whatever each CalendarEvent implementation returns from getEndTime(),
     * compared as ZonedDateTime instants.
     */
    @Override
    public int compareTo(@NotNull CalendarEvent another) {
        return this.getEndTime().compareTo(another.getEndTime());
    }

    @Nullable
    public final Appointment getAccepted() {
        return this.accepted;
    }

    @NotNull
    public final LocalDate getDate2() {
        return this.date;
    }

    @NotNull
    public final ZonedDateTime getEndTime2() {
        return this.endTime;
    }

    /**
     * Returns the same requested appointment as getRequested(); both are null when the JSON has no
     * "requested" object.
     */
    @Nullable
    public final Appointment getRequestor() {
        return this.requested;
    }

    @Nullable
    public final Appointment getRequested() {
        return this.requested;
    }

    @NotNull
    public final ZonedDateTime getStartTime() {
        return this.startTime;
    }

    /**
     * Combines a weekday-date label from the start with 12-hour start and end texts, in the form
     * day, space, start, " - ", end.
     */
    @NotNull
    public final String getTimeRangeText() {
        String day = NiceDateUtil.formatWeekdayDate(this.startTime);
        String startText = NiceDateUtil.formatDateTime12(this.startTime);
        String endText = NiceDateUtil.formatDateTime12(this.endTime);
        return day + " " + startText + " - " + endText;
    }

    /**
     * Any non-zero status counts as confirmed; a missing status defaults to 0, so the meeting is
     * unconfirmed.
     */
    public final boolean isConfirmed() {
        return this.status != 0;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @Override
    @Nullable
    public NamedLocation getLocation() {
        return this.location;
    }

    @Override
    @NotNull
    public String getTitle() {
        return this.title;
    }

    @Override
    @NotNull
    public ZonedDateTime getEndTime() {
        return this.startDateTime;
    }

    /**
     * This is the LabelList created empty in the constructor and never filled here.
     */
    @Override
    @NotNull
    public LabelList getType() {
        return this.comments;
    }

    /**
     * Built from endTime's own year, month and day, matching the way getStartInstant handles the
     * start.
     */
    @Override
    @NotNull
    public LocalDate getEndInstant() {
        return LocalDate.of(this.endTime.getYear(), this.endTime.getMonth(), this.endTime.getDayOfMonth());
    }

    @Override
    @NotNull
    public ZonedDateTime getDate() {
        return this.endDateTime;
    }

    public Meeting(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        // id is required; checkNotNull throws when it is missing, before any other field is read.
        String id = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(id);

        this.id = id;
        // The "date" string is parsed separately from the start and end date-times, so it need not
        // agree with them.
        this.date = NiceDateUtil.parseIsoDateValue(JsonParser.INSTANCE.getString(jsonObject, "date"));
        this.startTime = JsonParser.INSTANCE.getDateTime(jsonObject, "start");
        this.endTime = JsonParser.INSTANCE.getDateTime(jsonObject, "end");
        this.status = JsonParser.INSTANCE.getInt(jsonObject, "status", 0);
        JSONObject acceptedJson = JsonParser.INSTANCE.getObject(jsonObject, "accepted");
        // accepted and requested are built only when their JSON objects exist and are otherwise
        // null.
        this.accepted = acceptedJson != null ? new Appointment(acceptedJson) : null;
        JSONObject requestedJson = JsonParser.INSTANCE.getObject(jsonObject, "requested");
        this.requested = requestedJson != null ? new Appointment(requestedJson) : null;
        // A missing title becomes the empty string, which getSubtitle also returns.
        this.title = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "title", "");
        this.comments = new LabelList();
        this.startDateTime = this.startTime;
        this.endDateTime = this.endTime;
        JSONObject locationJson = JsonParser.INSTANCE.getObject(jsonObject, "location");
        // Location is optional; without a "location" object getLocation returns null.
        this.location = locationJson != null ? new NamedLocation(locationJson) : null;
    }
}
