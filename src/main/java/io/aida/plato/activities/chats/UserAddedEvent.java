/*
 * Carries the user being added to the participant selection via EventBus.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

public final class UserAddedEvent {
    private User user;

    public UserAddedEvent(User user) {
        this.user = user;
    }

    public final User getUser() {
        return this.user;
    }
}
