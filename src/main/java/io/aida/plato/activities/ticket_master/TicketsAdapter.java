/*
 * Backs the ticket list of TMTicketsActivity. The constructor groups the check-in logs by ticket
 * id once and then filters with an empty text, so every ticket shows at first. visibleTickets
 * holds the matching tickets in their original order, and the holders read from it. Each row shows
 * the name and a "checked-in / total" count, and tapping a row opens TMTicketActivity with the
 * same extras the scanner passes.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.AttendeeTicketList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the tickets of an organisation with the number of guests checked in at the selected
 * location. filter narrows the list to tickets matching a search text; tapping a ticket opens it.
 */
public final class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketViewHolder> {
    private final TMTicketsActivity activity;
    private final Level level;
    private final AttendeeTicketList tickets;
    /**
     * Grouped once in the constructor; later log changes need a new adapter.
     */
    private final HashMap<String, AttendanceLogList> logsByTicket;
    private final PlatoApp organisation;
    private final String locationId;
    private final ColorTheme themer;
    private final List<AttendeeTicket> visibleTickets = new ArrayList<>();
    /**
     * Empty at first, so the constructor's filter() lists every ticket.
     */
    private String searchText = "";

    public TicketsAdapter(TMTicketsActivity activity, Level level, AttendeeTicketList tickets, AttendanceLogList ticketLogs, PlatoApp organisation, String locationId) {
        this.activity = activity;
        this.level = level;
        this.tickets = tickets;
        this.logsByTicket = ticketLogs.groupByTicket();
        this.organisation = organisation;
        this.locationId = locationId;
        this.themer = new ColorTheme(activity, level);
        filter();
    }

    /** Shows the tickets matching the last search text again. */
    public final void filter() {
        filter(searchText);
    }

    /** Shows only the tickets matching the search text; an empty text shows all. */
    public final void filter(String text) {
        // Stored before filtering so that filter() with no argument can repeat this search.
        searchText = text;
        visibleTickets.clear();
        for (AttendeeTicket ticket : tickets) {
            // An empty text skips matchesSearch and keeps every ticket.
            if (text.isEmpty() || ticket.matchesSearch(text)) {
                visibleTickets.add(ticket);
            }
        }
        // The whole list is redrawn because any number of rows may have changed.
        notifyDataSetChanged();
    }

    private AttendanceLogList logsOf(AttendeeTicket ticket) {
        AttendanceLogList logs = logsByTicket.get(ticket.getId());
        // A ticket with no logs gets a fresh empty list, so its count shows 0.
        return logs != null ? logs : new AttendanceLogList();
    }

    @Override
    public int getItemCount() {
        return visibleTickets.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The built-in two-line layout: text1 holds the name, text2 the count.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        holder.bind(visibleTickets.get(position));
    }

    final class TicketViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView statusView;
        /**
         * Set on every bind and read on tap, so a recycled holder opens the ticket it currently
         * shows.
         */
        private AttendeeTicket ticket;

        TicketViewHolder(View view) {
            super(view);
            nameView = view.findViewById(android.R.id.text1);
            statusView = view.findViewById(android.R.id.text2);
            // Colours are applied once per holder, not on every bind.
            nameView.setTextColor(themer.titleColor());
            statusView.setTextColor(themer.subtitleColor());
            view.setOnClickListener(it -> openTicket());
        }

        void bind(AttendeeTicket ticket) {
            this.ticket = ticket;
            nameView.setText(ticket.getFullName());
            // A ticket for 5 with 2 guests checked in here reads "2 / 5".
            statusView.setText(logsOf(ticket).totalGuests() + " / " + ticket.getTotalCount());
        }

        private void openTicket() {
            Intent intent = new Intent(activity, TMTicketActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.putLevel(level);
            builder.putString("organisation_id", organisation.getId());
            builder.putString("location_id", locationId);
            builder.putString("tm_ticket", ticket.toString());
            builder.putString("tm_ticket_logs", logsOf(ticket).toString());
            builder.build();
            activity.startActivity(intent);
        }
    }
}
