/*
 * Holds two users, primary and secondary, as plain mutable fields with no checks; either may be
 * null, and the setters accept any value.
 */
package io.aida.plato.activities.nunify.event_home;

import io.aida.plato.models.User;

public final class EventHomeSelection {
    private User primary;
    private User secondary;

    public final User getPrimary() {
        return this.primary;
    }

    public final void setPrimary(User primary) {
        this.primary = primary;
    }

    public final User getSecondary() {
        return this.secondary;
    }

    public final void setSecondary(User secondary) {
        this.secondary = secondary;
    }
}
