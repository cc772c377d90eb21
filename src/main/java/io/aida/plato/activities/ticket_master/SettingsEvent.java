package io.aida.plato.activities.ticket_master;

/**
 * Posted when a ticket-master setting changed, so open settings screens refresh their labels.
 */
public final class SettingsEvent {
}
