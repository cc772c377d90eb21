package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

/**
 * Contract exposing an id, a member list, its count, and an unread count.
 */
public interface Chattable {
    @NotNull
    String getId();

    int getMemberCount();

    @NotNull
    UserList getMembers();

    int getUnreadCount();
}
