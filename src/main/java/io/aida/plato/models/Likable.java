package io.aida.plato.models;

/**
 * An item that can be liked and commented on. The likers are the item's members, the like count
 * its unread count and the comment count its member count; likes are recorded under getId2.
 */
public interface Likable extends Chattable, Labeled {
    /** The id the likers and comments screens open the item by. */
    default String getIdentity() {
        return getId();
    }

    default String getItemId() {
        return getId2();
    }

    default UserList getLikers() {
        return getMembers();
    }

    default int getLikesCount() {
        return getUnreadCount();
    }

    default int getCommentsCount() {
        return getMemberCount();
    }
}
