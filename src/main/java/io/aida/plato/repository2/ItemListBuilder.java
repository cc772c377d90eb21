/*
 * Builds a user's personal calendar by walking every feature stored in the level's database. For
 * Agenda features it keeps sessions whose RSVP check is approved, and for EventCalendar features
 * it keeps events the user is attending, tagging each item with its feature id before sorting the
 * combined list. loadItems runs that work through AsyncJob's doInBackground and hands the list to
 * ItemListCallback, which forwards it to the caller's LoadCallback. UserApi is used only to see
 * whether a current user exists.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob.AsyncAction;
import com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder;

import io.aida.plato.Level;
import io.aida.plato.models.Event;
import io.aida.plato.models.CalendarEvent;
import io.aida.plato.models.CalendarEvents;
import io.aida.plato.models.EventRsvp;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Session;
import io.aida.plato.models.SessionCheck;
import io.aida.plato.models.EventList;
import io.aida.plato.models.SessionList;
import io.aida.plato.cache.EventCache;
import io.aida.plato.repository.SessionRemoteSource;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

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
     * Static entry point used by the background job; it simply runs buildItemList on the given
     * builder.
     */
    public static final CalendarEvents<CalendarEvent> getItems(final ItemListBuilder builder) {
        return builder.buildItemList();
    }

    // Collects approved agenda sessions and attended calendar events from all features, sorted
    private final CalendarEvents<CalendarEvent> buildItemList() {
        if (this.features.getCurrentUser() != null) {
            // Features come from the level's local database, not from a network call made here.
            ArrayList<Feature> allFeatures = this.level.createDatabase(this.context).getDao().getFeatures();
            CalendarEvents eventList = new CalendarEvents();
            for (Feature feature : allFeatures) {
                // Example: an Agenda feature with three RSVP checks, two approved, where only one
                // approved key matches a session in its session list, adds exactly one session.
                if (Objects.equals(feature.getFeatureType(), "Agenda")) {
                    // requireNonNull throws NullPointerException for a feature without an id,
                    // ending the whole build rather than skipping that feature.
                    String featureId = Objects.requireNonNull(feature.getId());
                    FeatureRepository<SessionCheck> sessionRsvps = new SessionRsvpsFeature(this.context, featureId, this.level);
                    String sessionFeatureId = Objects.requireNonNull(feature.getId());
                    SessionList sessionList = (new SessionRemoteSource(this.context, sessionFeatureId, this.level)).getSessionList();
                    for (SessionCheck sessionCheck : sessionRsvps.getAll()) {
                        if (sessionCheck.isApproved()) {
                            // An approved check whose key matches no session is skipped silently.
                            Session session = sessionList.findSession(sessionCheck.getKey());
                            if (session != null) {
                                session.setFeatureSelectionId(feature.getId());
                                eventList.add(session);
                            }
                        }
                    }
                }

                if (Objects.equals(feature.getFeatureType(), "EventCalendar")) {
                    String featureId = Objects.requireNonNull(feature.getId());
                    FeatureRepository<EventRsvp> eventRsvps = new EventRsvpRepository(this.context, featureId, this.level);
                    String eventFeatureId = Objects.requireNonNull(feature.getId());
                    EventList sessionList = (new EventCache(this.context, eventFeatureId, this.level)).getSessionList();
                    for (EventRsvp rsvp : eventRsvps.getAll()) {
                        if (rsvp.isAttending()) {
                            // When the event list lacks the key, the event carried on the RSVP
                            // itself is used; only when both are null is the RSVP skipped.
                            Event event = sessionList.findSessionById(rsvp.getKey());
                            if (event == null) {
                                event = rsvp.getEvent();
                            }
                            if (event != null) {
                                // Tagging with the feature id lets each event be traced back to
                                // the feature it came from once all lists are merged.
                                event.setFeatureSelectionId(feature.getId());
                                eventList.add(event);
                            }
                        }
                    }
                }
            }
            // Sorting uses the elements' natural ordering through compareTo, so sessions and
            // events from different features are interleaved in one sequence.
            Collections.sort(eventList);
            return eventList;
        }
        // With no current user, no feature is read and an empty list is returned.
        return new CalendarEvents<>();
    }

    /**
     * Runs getItems inside a AsyncJobBuilder task. The callback only ever receives onSuccess, through
     * ItemListCallback.
     */
    public final void loadItems(final LoadCallback<CalendarEvents<CalendarEvent>> callback) {
        // Both the background action and the finish action must be set before create().start()
        // launches the job.
        final AsyncJobBuilder task = new AsyncJobBuilder();
        task.doInBackground(new AsyncAction<CalendarEvents<CalendarEvent>>() {
            @Override
            public final CalendarEvents<CalendarEvent> doAsync() {
                return ItemListBuilder.getItems(ItemListBuilder.this);
            }
        });
        task.doWhenFinished(new ItemListCallback(callback));
        task.create().start();
    }
}
