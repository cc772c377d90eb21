/*
 * Builds a scrolling text summary for the organisation named by the "organisation_id" extra. The
 * views are made in code in onCreate. initData counts the tickets from TicketRepository, then asks
 * TicketSync for all attendance logs and passes both to showSummary, which writes the text once
 * the log callback answers. refresh applies the theme colours to the text.
 */
package io.aida.plato.activities.ticket_master;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.NamedLocation;
import io.aida.plato.models.AttendeeTicketList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository.TicketRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.TicketSync;

import java.util.HashMap;
import java.util.List;

/**
 * Shows check-in numbers of one organisation from the tickets and ticket logs stored on this
 * device: registered tickets, checked-in adults, kids and guests, in total and per location.
 */
public final class TMAnalyticsActivity extends TicketMasterBaseActivity {
    private PlatoApp organisation;
    private TextView summaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The organisation is looked up among the sub-organisations of the level's parent, as in
        // TMBaseActivity.findOrganisation.
        organisation = TMBaseActivity.findOrganisation(this, getLevel(), getExtras().getString("organisation_id"));
        ScrollView scrollView = new ScrollView(this);
        summaryView = new TextView(this);
        // 16 dp is converted to pixels; at a density of 2.0 that gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        summaryView.setPadding(padding, padding, padding, padding);
        scrollView.addView(summaryView);
        setContentView(scrollView);
        setTitle("Analytics");
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // The ticket count is taken before the logs request and then captured by both callbacks.
        final AttendeeTicketList tickets = new TicketRepository(organisation, this).loadAllTickets();
        new TicketSync(organisation, this, getLevel()).fetchAllLogs(new LoadCallback<AttendanceLogList>() {
            @Override
            public void onSuccess(AttendanceLogList logs) {
                showSummary(tickets.size(), logs);
            }

            @Override
            public void onFailure(List<String> errors) {
                // When fetching logs fails, the summary still shows the ticket count, with every
                // check-in figure as 0 from an empty log list.
                showSummary(tickets.size(), new AttendanceLogList());
            }
        });
    }

    private void showSummary(int ticketCount, AttendanceLogList logs) {
        StringBuilder text = new StringBuilder();
        text.append(organisation.getName()).append("\n\n");
        text.append("Tickets: ").append(ticketCount).append("\n");
        text.append("Checked in guests: ").append(logs.totalGuests())
                .append(" (adults ").append(logs.totalAdults())
                .append(", kids ").append(logs.totalKids()).append(")\n");
        // Logs are grouped by location id and looked up with each location's id. A location with
        // no logs shows 0. Logs whose location is not among the organisation's locations count
        // toward the totals above but get no line of their own.
        HashMap<String, AttendanceLogList> byLocation = logs.groupByLocation();
        for (NamedLocation location : organisation.getLocations()) {
            AttendanceLogList locationLogs = byLocation.get(location.getId());
            int guests = locationLogs != null ? locationLogs.totalGuests() : 0;
            text.append("\n").append(location.getTitle()).append(": ").append(guests);
        }
        summaryView.setText(text.toString());
    }

    @Override
    public void refresh() {
        super.refresh();
        // Colours come from the current theme on each refresh, not once in onCreate.
        summaryView.setTextColor(getThemer().subtitleColor());
        summaryView.setBackgroundColor(getThemer().cardColorValue());
    }
}
