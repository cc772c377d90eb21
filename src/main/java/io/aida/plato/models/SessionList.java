/*
 * Calendar list of Session models, either parsed from a JSON array and sorted in natural order, or
 * built around an existing collection. It finds sessions by identity, collects distinct track
 * labels, keeps future sessions and filters by tracks. getActiveSessions and filterByTracks return
 * new lists, while putSession changes this one.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.functional.Predicate;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionList extends CalendarEvents<Session> {

    public final Session findSession(final String itemId) {
        // Returns the first session whose identity equals itemId, or null.
        for (final Session session : this) {
            if (Intrinsics.areEqual(session.getIdentity(), itemId)) {
                return session;
            }
        }
        return null;
    }


    public final LabelList getTracks() {
        final LabelList tracks = new LabelList();
        // Collects the union of every session's type labels in first-seen order and skips null
        // labels and labels already collected. Example: sessions typed [A,B] and [B,C] give
        // [A,B,C].
        for (final Session session : this) {
            for (final Label label : session.getType()) {
                if (label != null && !tracks.contains(label)) {
                    tracks.add(label);
                }
            }
        }

        return tracks;
    }

    /**
     * Keeps sessions dated strictly after the current moment in the system default zone, so a
     * session at exactly now is left out. The result keeps this list's order.
     */
    public final SessionList getActiveSessions() {
        final org.threeten.bp.ZonedDateTime now = org.threeten.bp.ZonedDateTime.now();
        final SessionList active = new SessionList();
        final List<Session> matching = new ArrayList<>();
        for (final Session session : this) {
            if (session.getDate().isAfter(now)) {
                matching.add(session);
            }
        }
        for (final Session item : matching) {
            active.add(item);
        }
        return active;
    }

    /**
     * Replaces the session with the same identity, or appends the session if none matches.
     * @param session session to add to the list.
     * @return index of the replaced session, or -1 if the session was appended.
     */
    public final int putSession(@NotNull final Session session) {
        int index = 0;
        final Iterator<Session> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                // Reaching the end with no identity match marks the append case. Example: with
                // identities [a,b,c], putting b stops at index 1 and replaces it, while putting d
                // appends and returns -1.
                index = -1;
                break;
            }

            final Session s = it.next();
            if (Intrinsics.areEqual(s.getIdentity(), session.getIdentity())) {
                break;
            }

            index++;
        }

        // Neither branch re-sorts, so a replaced or appended session may break the order set by
        // the JSON constructor.
        if(index != -1) {
            this.set(index, session);
            return index;
        } else {
            this.add(session);
            return -1;
        }
    }

    @Override
    public SessionList filterByTracks(final LabelList tracks) {
        final List sessions = CollectionFilter.filter(this, new Predicate<Session>() {
            @Override
            public boolean apply(final Session input) {
                // The predicate is true when the session's type holds at least one of the given
                // labels. An empty tracks list makes it false for every session.
                for (final Label label : tracks) {
                    if (input.getType().contains(label)) {
                        return true;
                    }
                }

                return false;
            }
        });
        return new SessionList(sessions);
    }

    public SessionList(final JSONArray sessions) {
        super();
        final int count = sessions.length();

        for (int i = 0; i < count; i++) {
            final JSONObject session = JsonParser.INSTANCE.getObjectAt(sessions, i);
            Intrinsics.checkNotNull(session);
            this.add(new Session(session));
        }

        // Sorts once in Session's natural order after parsing; later add or putSession calls leave
        // the order as it is.
        Collections.sort(this);
    }

    public SessionList() {
    }

    public SessionList(final Collection<Session> collection) {
        super(collection);
    }
}
