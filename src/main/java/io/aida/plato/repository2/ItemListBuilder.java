package io.aida.plato.repository2;

import android.content.Context;

import g.b.a.a_2.c_2;
import g.b.a.a_2.d_2;

import io.aida.plato.Level;
import io.aida.plato.models.Event;
import io.aida.plato.models.Event3;
import io.aida.plato.models.EventList2;
import io.aida.plato.models.EventRsvp;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Session;
import io.aida.plato.models.SessionCheck;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.SessionList2;
import io.aida.plato.repository.SessionListRepository;
import io.aida.plato.repository.SessionRemoteSource;
import io.aida.plato.repository2.loader.Repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Builds the signed-in user's combined schedule from every feature stored in the level's database.
 */
public final class ItemListBuilder {
    private final Context context;
    private final UserApi features;
    private final Level level;

    public ItemListBuilder(Context context, Level level) {
        this.context = context;
        this.level = level;
        this.features = new UserApi(context, level);
    }

    /**
     * Static entry point that the background task in loadItems calls.
     */
    public static final EventList2<Event3> getItems(final ItemListBuilder builder) {
        return builder.buildItemList();
    }

    // Collects approved agenda sessions and attended calendar events from all features, sorted
    private final EventList2<Event3> buildItemList() {
        // Without a current user, this returns an empty list and reads no features.
        if (this.features.getCurrentUser() != null) {
            ArrayList<Feature> allFeatures = this.level.createDatabase(this.context).getDao().getFeatures().getAll();
            EventList2 eventList = new EventList2();
            for (Feature feature : allFeatures) {
                // For Agenda features only approved session RSVPs count. An RSVP whose key matches
                // no session in the list is dropped.
                if (Objects.equals(feature.getFeatureType(), "Agenda")) {
                    // Throws NullPointerException if a feature has no id, which ends the whole
                    // build.
                    String featureId = Objects.requireNonNull(feature.getId());
                    Repository<SessionCheck> sessionRsvps = new SessionRsvpsFeature(this.context, featureId, this.level);
                    String sessionFeatureId = Objects.requireNonNull(feature.getId());
                    SessionList2 sessionList = (new SessionRemoteSource(this.context, sessionFeatureId, this.level)).getSessionList();
                    for (SessionCheck sessionCheck : sessionRsvps.getAll()) {
                        if (sessionCheck.isApproved()) {
                            Session session = sessionList.findSession(sessionCheck.getKey());
                            if (session != null) {
                                session.setFeatureSelectionId(feature.getId());
                                eventList.add(session);
                            }
                        }
                    }
                }

                // For EventCalendar features only attending RSVPs count. The event is looked up by
                // key and, if it is missing, taken from the RSVP itself. If both are null, the
                // RSVP is skipped.
                if (Objects.equals(feature.getFeatureType(), "EventCalendar")) {
                    String featureId = Objects.requireNonNull(feature.getId());
                    Repository<EventRsvp> eventRsvps = new EventRsvpRepository(this.context, featureId, this.level);
                    String eventFeatureId = Objects.requireNonNull(feature.getId());
                    SessionList sessionList = (new SessionListRepository(this.context, eventFeatureId, this.level)).getSessionList();
                    for (EventRsvp rsvp : eventRsvps.getAll()) {
                        if (rsvp.isAttending()) {
                            Event event = sessionList.findSessionById(rsvp.getKey());
                            if (event == null) {
                                event = rsvp.getEvent();
                            }
                            if (event != null) {
                                event.setFeatureSelectionId(feature.getId());
                                eventList.add(event);
                            }
                        }
                    }
                }
            }
            // Sorts by natural order, so sessions and events must be mutually comparable.
            Collections.sort(eventList);
            return eventList;
        }
        return new EventList2<>();
    }

    /**
     * Runs getItems inside a d_2 task. The callback only ever receives onSuccess, through
     * ItemListCallback.
     */
    public final void loadItems(final LoadCallback<EventList2<Event3>> callback) {
        final d_2 task = new d_2();
        task.b(new c_2<EventList2<Event3>>() {
            @Override
            public final EventList2<Event3> a() {
                return ItemListBuilder.getItems(ItemListBuilder.this);
            }
        });
        task.c(new ItemListCallback(callback));
        task.a().k();
    }
}
