/*
 * Keeps attendance logs for one organisation in the local table organisation_ticket_logs, storing
 * the full log JSON in the value column beside a few fields copied out of it and a dirty flag.
 * saveTicketLog inserts a row. The three load methods select by organisation, by organisation and
 * location, or by organisation with dirty=1, and rebuild an AttendanceLogList from the stored
 * JSON. For syncing, loadDirtyLogs adds each row's local id as database_id, and markLogClean uses
 * that id to clear the flag, so markLogClean needs a log obtained from loadDirtyLogs.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.models.AttendanceLog;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TicketLogRepository extends DatabaseRepository {
    /**
     * Every insert is stamped with this organisation's id, and every query and update is filtered
     * by it.
     */
    private final PlatoApp organisation;
    /**
     * The order of this array fixes the cursor column indexes used below: 0 is id and 7 is value.
     */
    private static final String[] COLUMNS = new String[]{"id", "author_id", "organisation_id", "location_id", "event_id", "ticket_id", "dirty", "value"};

    /**
     * The JSON is parsed before anything is written, so malformed input fails without touching the
     * table. Any exception, whether from parsing or from the insert, is logged and rethrown
     * wrapped in a RuntimeException. On success, the parsed log is returned rather than a re-read
     * row.
     */
    public final AttendanceLog saveTicketLog(String ticketLogJson, boolean synced) {
        Intrinsics.checkNotNullParameter(ticketLogJson, "ticketLogJson");
        try {
            AttendanceLog log = new AttendanceLog(new JSONObject(ticketLogJson));
            ContentValues values = new ContentValues();
            values.put("organisation_id", this.organisation.getId());
            values.put("ticket_id", log.getTicketId());
            values.put("author_id", log.getAuthorId());
            values.put("location_id", log.getLocationId());
            values.put("event_id", "");
            // Logs that are already synced are stored as clean
            values.put("dirty", Integer.valueOf(synced ? 0 : 1));
            values.put("value", ticketLogJson);
            // Each call adds a new row; nothing here first looks for an existing row for the same
            // log.
            this.getDatabase().insertOrThrow("organisation_ticket_logs", null, values);
            return log;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + ticketLogJson, e);
            throw new RuntimeException(e);
        }
    }

    public final AttendanceLogList loadAllLogs() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Yields the selection "organisation_id=?"; the id itself is bound through selectionArgs
        // rather than written into the SQL.
        String selection = String.format("%s=?", Arrays.copyOf(new Object[]{"organisation_id"}, 1));
        Intrinsics.checkNotNullExpressionValue(selection, "java.lang.String.format(format, *args)");
        String[] selectionArgs = new String[]{this.organisation.getId()};
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            Intrinsics.checkNotNull(cursor);
            // With no matching rows, an empty list is returned at once; the finally block still
            // closes the cursor.
            if (cursor.getCount() == 0) {
                return new AttendanceLogList();
            }

            JsonArrayBuilder output = new JsonArrayBuilder();
            // moveToFirst, then moveToNext until isAfterLast, visits each matching row exactly
            // once.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Column 7 is value in COLUMNS, the JSON text saveTicketLog stored.
                String storedJson = cursor.getString(7);
                JsonParser parser = JsonParser.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(storedJson, "jsonObject");
                output.add(parser.parseObject(storedJson));
                cursor.moveToNext();
            }

            return new AttendanceLogList(output.build());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final AttendanceLogList loadLogsByLocation(String locationId) {
        Intrinsics.checkNotNullParameter(locationId, "locationId");
        // The two placeholders in "organisation_id=? and location_id=?" are filled in order by the
        // organisation id and then locationId, so the two helpers must stay in step.
        String selection = this.buildLocationSelection();
        String[] selectionArgs = this.buildLocationArgs(locationId);
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            Intrinsics.checkNotNull(cursor);
            if (cursor.getCount() == 0) {
                return new AttendanceLogList();
            }

            JsonArrayBuilder output = new JsonArrayBuilder();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String storedJson = cursor.getString(7);
                JsonParser parser = JsonParser.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(storedJson, "jsonObject");
                output.add(parser.parseObject(storedJson));
                cursor.moveToNext();
            }

            return new AttendanceLogList(output.build());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final AttendanceLogList loadDirtyLogs() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String organisationSelection = String.format("%s=?", Arrays.copyOf(new Object[]{"organisation_id"}, 1));
        Intrinsics.checkNotNullExpressionValue(organisationSelection, "java.lang.String.format(format, *args)");
        // For an organisation, the selection becomes "organisation_id=? and dirty=1" with its id
        // bound. This matches rows saved with synced false that markLogClean has not yet cleared.
        String selection = organisationSelection + " and dirty=1";
        String[] selectionArgs = new String[]{this.organisation.getId()};
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            Intrinsics.checkNotNull(cursor);
            if (cursor.getCount() == 0) {
                return new AttendanceLogList();
            }

            JsonArrayBuilder output = new JsonArrayBuilder();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String storedJson = cursor.getString(7);
                JsonParser parser = JsonParser.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(storedJson, "jsonObject");
                JSONObject logJson = parser.parseObject(storedJson);
                // Attach the local row id so the log can be marked clean after syncing
                JsonBuilder builder = new JsonBuilder(logJson);
                // Column 0 is id in COLUMNS, the local row id that markLogClean later matches
                // against.
                builder.put("database_id", cursor.getLong(0));
                output.add(builder.build());
                cursor.moveToNext();
            }

            JSONArray array = output.build();
            return new AttendanceLogList(array);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets dirty to 0 on the row whose id equals log.getDatabaseId(), still restricted to this
     * organisation. For a database_id of 42, the selection is "organisation_id=? and id=42". The
     * update's row count is not checked, so a log with no matching row changes nothing and raises
     * no error.
     */
    public final void markLogClean(AttendanceLog log) {
        Intrinsics.checkNotNullParameter(log, "log");
        ContentValues data = new ContentValues();
        data.put("dirty", 0);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String organisationSelection = String.format("%s=?", Arrays.copyOf(new Object[]{"organisation_id"}, 1));
        Intrinsics.checkNotNullExpressionValue(organisationSelection, "java.lang.String.format(format, *args)");
        String selection = organisationSelection + " and id=" + log.getDatabaseId();
        String[] args = new String[]{this.organisation.getId()};
        this.getDatabase().update("organisation_ticket_logs", data, selection, args);
    }

    /**
     * Returns "organisation_id=? and location_id=?", to be paired with buildLocationArgs.
     */
    protected final String buildLocationSelection() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String selection = String.format("%s=? and %s=?", Arrays.copyOf(new Object[]{"organisation_id", "location_id"}, 2));
        Intrinsics.checkNotNullExpressionValue(selection, "java.lang.String.format(format, *args)");
        return selection;
    }

    /**
     * The order matches the placeholders of buildLocationSelection: organisation id first, then
     * locationId.
     */
    protected final String[] buildLocationArgs(String locationId) {
        Intrinsics.checkNotNullParameter(locationId, "locationId");
        return new String[]{this.organisation.getId(), locationId};
    }

    public TicketLogRepository(PlatoApp organisation, String authorId, Context context) {
        // The super call must come first, so DatabaseRepository receives context before the null
        // checks run.
        super(context);
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Intrinsics.checkNotNullParameter(authorId, "authorId");
        Intrinsics.checkNotNullParameter(context, "context");
        this.organisation = organisation;
    }
}
