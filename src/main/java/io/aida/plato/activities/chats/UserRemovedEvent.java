/*
 * Carries the user being removed from the participant selection, delivered through EventBus.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

public final class UserRemovedEvent {
    private User user;

    public UserRemovedEvent(User user) {
        this.user = user;
    }

    public final User getUser() {
        return this.user;
    }
}
