package io.aida.plato.activities.ticket_master;

/**
 * Creates a new ticket (a walk-in attendee) for the organisation "organisation_id" with the same
 * form as TMEditTicketActivity, starting empty.
 */
public final class TMCreateTicketActivity extends TMEditTicketActivity {
    @Override
    protected boolean isCreating() {
        return true;
    }
}
