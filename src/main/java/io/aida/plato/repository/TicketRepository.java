/*
 * Stores attendee tickets in the local table organisation_tickets, one row per ticket_id, with the
 * full ticket JSON in the value column. saveTicket inserts a new ticket or overwrites the row of
 * one already present. loadAllTickets rebuilds an AttendeeTicketList from the value column of
 * every row for this organisation.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.AttendeeTicketList;
import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONObject;

public final class TicketRepository extends DatabaseRepository {
    /**
     * Stamped on every saved row and used as the filter in loadAllTickets.
     */
    private final PlatoApp organisation;
    /**
     * The order fixes the cursor indexes: column 3 is value.
     */
    private static final String[] COLUMNS = new String[]{"id", "organisation_id", "ticket_id", "value"};

    /**
     * Matches on ticket_id alone, without organisation_id, so a row saved under any organisation
     * counts as present. The cursor is closed before the result is returned.
     */
    private final boolean hasTicket(String ticketId) {
        Cursor cursor = this.getDatabase().rawQuery("Select * from organisation_tickets where ticket_id=?", new String[]{ticketId});
        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Parses the JSON first, so bad input fails before any write. Any exception is logged and
     * rethrown wrapped in a RuntimeException; on success, the parsed ticket is returned.
     */
    public final AttendeeTicket saveTicket(String ticketJson) {
        Intrinsics.checkNotNullParameter(ticketJson, "ticketJson");
        try {
            AttendeeTicket ticket = new AttendeeTicket(new JSONObject(ticketJson));
            ContentValues values = new ContentValues();
            String ticketId = ticket.getId();
            values.put("organisation_id", this.organisation.getId());
            values.put("ticket_id", ticket.getId());
            values.put("value", ticketJson);
            if (this.hasTicket(ticket.getId())) {
                // The update rewrites organisation_id and value on every row with this ticket_id.
                this.getDatabase().update("organisation_tickets", values, "ticket_id=?", new String[]{ticketId});
            } else {
                // Unlike insert, insertOrThrow throws on failure instead of returning -1.
                this.getDatabase().insertOrThrow("organisation_tickets", null, values);
            }

            return ticket;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + ticketJson, e);
            throw new RuntimeException(e);
        }
    }

    public final AttendeeTicketList loadAllTickets() {
        String selection = this.buildSelection();
        String[] selectionArgs = this.buildSelectionArgs();
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().query("organisation_tickets", COLUMNS, selection, selectionArgs, null, null, null);
            Intrinsics.checkNotNull(cursor);
            // No matching rows gives an empty list straight away; the finally block still closes
            // the cursor.
            if (cursor.getCount() == 0) {
                return new AttendeeTicketList();
            }

            JsonArrayBuilder output = new JsonArrayBuilder();
            cursor.moveToFirst();

            // Starting from moveToFirst, each row is read once until the cursor passes the last
            // row.
            while (!cursor.isAfterLast()) {
                String storedJson = cursor.getString(3);
                JsonParser parser = JsonParser.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(storedJson, "jsonObject");
                output.add(parser.parseObject(storedJson));
                cursor.moveToNext();
            }

            return new AttendeeTicketList(output.build());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns "organisation_id=?", paired with the single argument from buildSelectionArgs.
     */
    protected final String buildSelection() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String selection = String.format("%s=?", Arrays.copyOf(new Object[]{"organisation_id"}, 1));
        Intrinsics.checkNotNullExpressionValue(selection, "java.lang.String.format(format, *args)");
        return selection;
    }

    protected final String[] buildSelectionArgs() {
        return new String[]{this.organisation.getId()};
    }

    public TicketRepository(PlatoApp organisation, Context context) {
        // The super call runs first, so DatabaseRepository receives context before the null
        // checks.
        super(context);
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Intrinsics.checkNotNullParameter(context, "context");
        this.organisation = organisation;
    }
}
