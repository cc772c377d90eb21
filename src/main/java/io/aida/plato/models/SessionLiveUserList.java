/*
 * Holds live session participants, with one entry per user id as long as entries are added through
 * upsert. Typed lookup and removal methods back the Object-typed ArrayList overrides, which reject
 * other types. withUsers returns a new list holding only the entries that carry a User.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class SessionLiveUserList extends ArrayList<SessionLiveUser> {
    // Replaces the entry of the same user in place, or appends when there is none.
    public final void upsert(SessionLiveUser sessionLiveUser) {
        // indexOfFirst counts positions up to the first entry whose user id equals the incoming
        // one. It becomes -1 when the scan ends without a match.
        int indexOfFirst = 0;
        Iterator<SessionLiveUser> iterator = this.iterator();

        while(true) {
            if (!iterator.hasNext()) {
                indexOfFirst = -1;
                break;
            }

            User user = iterator.next().getUser();
            // Ids are compared through areEqual, and a missing user gives null, so an incoming
            // entry without a user replaces the first stored entry that also lacks one. Example:
            // with stored [u1, u2], an incoming u2 gives index 1 and is set there, while an
            // incoming u3 is appended as the third entry.
            if (Intrinsics.areEqual(user != null ? user.getId() : null, sessionLiveUser.getUser() != null ? sessionLiveUser.getUser().getId() : null)) {

                break;
            }
            ++indexOfFirst;
        }

        // set keeps the list's size and positions, so updates leave the order of participants
        // unchanged.
        if (indexOfFirst != -1) {
            this.set(indexOfFirst, sessionLiveUser);
        } else {
            this.add(sessionLiveUser);
        }

    }

    @Override
    public final boolean contains(Object sessionUser) {
        if (!(sessionUser instanceof SessionLiveUser)) return false;

        return this.containsSessionUser((SessionLiveUser)sessionUser);
    }

    @Override
    public final int indexOf(Object sessionUser) {
        if (!(sessionUser instanceof SessionLiveUser)) return -1;

        return this.indexOfUser((SessionLiveUser)sessionUser);
    }

    @Override
    public final int lastIndexOf(Object sessionUser) {
        if (!(sessionUser instanceof SessionLiveUser)) return -1;

        return this.lastIndexOfUser((SessionLiveUser)sessionUser);
    }

    @Override
    public final boolean remove(Object sessionUser) {
        if (!(sessionUser instanceof SessionLiveUser)) return false;

        return this.removeUser((SessionLiveUser) sessionUser);

    }

    @Override
    public final int size() {
        return this.count();
    }

    public SessionLiveUserList() {

    }

    public SessionLiveUserList(Collection<SessionLiveUser> collection) {
        super();
        super.addAll(collection);
    }

    public final boolean containsSessionUser(SessionLiveUser sessionUser) {
        return super.contains(sessionUser);
    }

    public final int count() {
        return super.size();
    }

    public final int indexOfUser(SessionLiveUser sessionUser) {
        return super.indexOf(sessionUser);
    }

    public final SessionLiveUserList withUsers() {
        Collection<SessionLiveUser> collection = new ArrayList<>();
        Iterator<SessionLiveUser> iterator = this.iterator();

        while(iterator.hasNext()) {
            SessionLiveUser element = iterator.next();
            // Entries with a null user are left out, and the remaining entries keep their order.
            if (element.getUser() != null) {
                collection.add(element);
            }
        }

        return new SessionLiveUserList(collection);
    }

    public final int lastIndexOfUser(SessionLiveUser sessionUser) {
        return super.lastIndexOf(sessionUser);
    }

    public final boolean removeUser(SessionLiveUser sessionUser) {
        return super.remove(sessionUser);
    }
}
