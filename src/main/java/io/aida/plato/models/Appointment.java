/*
 * Builds one appointment from a JSON object and stores the raw JSON through CachedItem. The object
 * has a required id, optional user, requestor and location objects, start and end date-times and
 * an integer status. It implements CalendarEvent by mapping the interface's getters onto these
 * fields, and its title is the user's full name. compareTo orders appointments by the value
 * getEndTime returns.
 */
package io.aida.plato.models;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Appointment
    extends CachedItem
    implements CalendarEvent {
    public Appointment(JSONObject jsonObject) {
        // Construction fails through checkNotNull when getString yields null for id. Each nested
        // object is looked up twice: once to test for presence, then again to parse.
        super(jsonObject.toString());
        this.userId = JsonParser.INSTANCE.getString(jsonObject, "user_id");
        JsonParser.INSTANCE.getString(jsonObject, "requestor_id");
        this.slotId = JsonParser.INSTANCE.getString(jsonObject, "slot_id");
        // status defaults to 0 when absent; isConfirmed accepts only 1.
        this.status = JsonParser.INSTANCE.getInt(jsonObject, "status", 0);
        String id = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;
        // database_id, or -1 when absent, is stored through CachedItem's setTimestamp.
        this.setTimestamp(JsonParser.INSTANCE.getLong(jsonObject, "database_id", -1L));
        User user;
        if (JsonParser.INSTANCE.getObject(jsonObject, "user") != null) {
            JSONObject userJson = JsonParser.INSTANCE.getObject(jsonObject, "user");
            Intrinsics.checkNotNull(userJson);
            user = new User(userJson);
        } else {
            user = null;
        }
        this.user = user;
        User requestor;
        if (JsonParser.INSTANCE.getObject(jsonObject, "requestor") != null) {
            JSONObject requestorJson = JsonParser.INSTANCE.getObject(jsonObject, "requestor");
            Intrinsics.checkNotNull(requestorJson);
            requestor = new User(requestorJson);
        } else {
            requestor = null;
        }
        this.requestor = requestor;
        // The title is the user's full name, or empty when there is none
        User owner = this.user;
        String fullName = owner != null ? owner.getFullName() : null;
        this.title = fullName != null ? fullName : "";
        // Starts empty and is what getType returns.
        this.attachments = new LabelList();
        this.startTime = JsonParser.INSTANCE.getDateTime(jsonObject, "start");
        this.endTime = JsonParser.INSTANCE.getDateTime(jsonObject, "end");
        NamedLocation location;
        if (JsonParser.INSTANCE.getObject(jsonObject, "location") != null) {
            JSONObject locationJson = JsonParser.INSTANCE.getObject(jsonObject, "location");
            Intrinsics.checkNotNull(locationJson);
            location = new NamedLocation(locationJson);
        } else {
            location = null;
        }

        this.location = location;
    }

    public final User getRequestor() {
        return this.requestor;
    }

    public final String getSlotId() {
        return this.slotId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String describeTime() {
        // Joins three formatted parts: the weekday date of getEndTime, its 12-hour time, a dash,
        // then the 12-hour time of getDate. getEndTime yields the start field and getDate the end
        // field, so the text reads start day, start time, end time.
        return DateUtils.formatWeekdayDate(this.getEndTime()) + " " + DateUtils.formatDateTime12(this.getEndTime()) + " - " + DateUtils.formatDateTime12(this.getDate());
    }

    public final boolean isConfirmed() {
        // True only for status 1; the null check guards the boxed Integer.
        Integer status = this.status;
        return status != null && status == 1;
    }

    @Override
    public CalendarCategory getCategory() {
        return this.category;
    }

    @Override
    public org.threeten.bp.LocalDate getEndInstant() {
        // Keeps only the year, month and day of getDate in its own zone, dropping the time.
        return org.threeten.bp.LocalDate.of(this.getDate().getYear(), this.getDate().getMonth(), this.getDate().getDayOfMonth());
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public org.threeten.bp.LocalDate getStartInstant() {
        // Same date extraction, applied to getEndTime.
        return org.threeten.bp.LocalDate.of(this.getEndTime().getYear(), this.getEndTime().getMonth(), this.getEndTime().getDayOfMonth());
    }

    @Override
    public NamedLocation getLocation() {
        return this.location;
    }

    @Override
    public String getSubtitle() {
        // The subtitle repeats the title, which is the user's full name or empty.
        return this.getTitle();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public final User getUser() {
        return this.user;
    }

    public final String getUserId() {
        return this.userId;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getDate() {
        return this.endTime;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getEndTime() {
        return this.startTime;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getStartTime() {
        return this.startTime;
    }

    @Override
    public LabelList getType() {
        return this.attachments;
    }

    @Override
    public String getKey() {
        // The appointment id doubles as the key.
        return this.id;
    }

    @Override
    public int compareTo(CalendarEvent another) {
        // Compares the values returned by getEndTime, so the earliest comes first; both values
        // must be non-null, or ZonedDateTime.compareTo throws.
        return this.getEndTime().compareTo(another.getEndTime());
    }

    private final LabelList attachments;
    private CalendarCategory category;
    private final String id;
    private final NamedLocation location;
    private final String userId;
    private final String slotId;
    private final User user;
    private final User requestor;
    private final String title;
    private final org.threeten.bp.ZonedDateTime startTime;
    private final org.threeten.bp.ZonedDateTime endTime;
    private final Integer status;
}
