package io.aida.plato.agenda;

import static io.aida.plato.agenda.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import io.aida.plato.AppTest;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** The agenda, event calendar and speaker jobs, each from the home screen against the stand-in server. */
public class AgendaJobsTest extends AppTest {

    /** A1: days as tabs, and the track filter narrowing the day. */
    @Test
    public void agendaByDayAndFilterByTrack() throws Exception {
        // The tab bar must hold two days, the first labelled "10 Mar", and both sessions checked
        // below must sit on that first day.
        Activity modal = openFeature("Agenda");
        View root = modal.getWindow().getDecorView();
        // The decor view is laid out before the lookups so the tabs and rows can be found and
        // measured.
        layOut(root);
        TabLayout tabs = modal.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("10 Mar", String.valueOf(tabs.getTabAt(0).getText()));
        RecyclerView day = list(modal, 2);
        assertNotNull(row(day, "Opening keynote"));
        assertNotNull(row(day, "Selling to enterprises"));

        // filter: the overlay lists tracks and locations; "Business" alone leaves one session
        modal.findViewById(R.id.filter_btn).performClick();
        // Lets the filter overlay finish opening before it is laid out and its choices are read.
        idle(1000);
        layOut(root);
        View overlay = modal.findViewById(R.id.filter_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        RecyclerView choices = overlay.findViewById(R.id.list);
        layOut(overlay);
        // Choosing only "Business" and applying must hide the overlay and leave a single session,
        // so "Opening keynote" is filtered out.
        row(choices, "Business").performClick();
        overlay.findViewById(R.id.apply).performClick();
        idle(500);
        layOut(root);
        assertEquals(View.GONE, overlay.getVisibility());
        // The message lists the remaining row texts, so a failure shows which sessions were left.
        assertEquals(texts(day).toString(), 1, day.getChildCount());
        assertNotNull(row(day, "Selling to enterprises"));

    }

    /** A2 + A3 + A4: a session's detail and location; RSVP (kept by the server) schedules the start reminder, which opens the session; rating. */
    @Test
    public void sessionDetailRsvpReminderAndRating() throws Exception {
        Activity modal = openFeature("Agenda");
        // The RSVP and rating below are sent as a signed-in user.
        signIn(server, modal);
        View root = modal.getWindow().getDecorView();
        RecyclerView day = list(modal, 2);

        // the card's location line opens the location modal
        row(day, "Selling to enterprises").findViewById(R.id.location_container).performClick();
        // The location line has its own click target, separate from the card, so it starts
        // LocationModalActivity rather than the session detail.
        Intent location = nextStarted(2000);
        assertEquals(LocationModalActivity.class.getName(), location.getComponent().getClassName());
        Activity place = launch(location);
        idle(1000);
        layOut(place.getWindow().getDecorView());
        assertTrue(texts(place.getWindow().getDecorView()).toString(), texts(place.getWindow().getDecorView()).contains("Hall B"));

        // the card opens the session in FeatureItemModalActivity
        row(day, "Selling to enterprises").performClick();
        Intent detail = nextStarted(2000);
        assertEquals(FeatureItemModalActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is keyed by the session id s2 in the item_id extra, the same id used in the
        // Store paths below.
        assertEquals("s2", detail.getStringExtra("item_id"));
        Activity session = launch(detail);
        View page = session.getWindow().getDecorView();
        // Detail content loads after launch, so each try lays the page out again before searching
        // for the title.
        await("session detail", 5000, () -> { layOut(page); return withText(page, "Selling to enterprises") != null; });
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.Arrays.asList("Hall B", "Business", "Grace Hopper", "How big customers buy.")));

        // RSVP: the server keeps it, the badge shows, and a reminder is set for the start
        assertNull(withText(page, "Attending"));
        // Clicking RSVP sends a request; the badge and the reminder are checked only after the
        // Store shows the entry, since the request completes asynchronously.
        session.findViewById(R.id.rsvp).performClick();
        // Store.key builds the path of the session's RSVP collection under this organisation and
        // the agenda feature.
        String rsvps = Store.key(ORG, AGENDA, "sessions/s2/rsvps");
        await("rsvp stored", 5000, () -> server.store().has(rsvps) && !server.store().collection(rsvps).isEmpty());
        // One RSVP is expected, so the first value of the collection is the one just sent.
        assertEquals("yes", server.store().collection(rsvps).values().iterator().next().get("status").getAsString());
        layOut(page);
        assertNotNull(withText(page, "Attending"));
        android.app.AlarmManager alarms = (android.app.AlarmManager) session.getSystemService(android.content.Context.ALARM_SERVICE);
        // Robolectric's alarm shadow keeps scheduled alarms without firing them, so the next one
        // is read back directly.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = org.robolectric.Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no reminder scheduled", alarm);
        // The trigger must equal the session start: 2027-03-10T11:00 at offset +00:00, turned into
        // epoch milliseconds to match getTriggerAtMs.
        assertEquals(java.time.OffsetDateTime.parse("2027-03-10T11:00:00+00:00").toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        // the reminder fires: its notification opens the session over the home screen
        Intent fired = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
        // The alarm is never fired in the test, so the Intent saved in its PendingIntent is handed
        // straight to the reminder receiver.
        new io.aida.plato.activities.agenda.SendSessionReminder().onReceive(session, fired);
        android.app.NotificationManager notifications = (android.app.NotificationManager) session.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first posted notification is the reminder; its title is the session name.
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Selling to enterprises", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        // The content intent holds a stack of intents; the last one is the activity on top, here
        // the session detail for s2, with the earlier ones beneath it.
        Intent[] stack = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(FeatureItemModalActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals("s2", stack[stack.length - 1].getStringExtra("item_id"));

        // rating: four stars reach the server
        android.widget.RatingBar stars = session.findViewById(R.id.rating);
        stars.setRating(4);
        // The listener is also called by hand with fromUser true, the flag a touch would set.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        String ratings = Store.key(ORG, AGENDA, "sessions/s2/ratings");
        await("rating stored", 5000, () -> server.store().has(ratings) && !server.store().collection(ratings).isEmpty());
        // RatingBar ratings are floats, so four stars are stored as 4.0 and read back as the
        // string "4.0".
        assertEquals("4.0", server.store().collection(ratings).values().iterator().next().get("rating").getAsString());
    }

    /** A5: the session's questions from its detail; a blank question is refused, a typed one reaches the server and the list. */
    @Test
    public void sessionQuestionsListAndAsk() throws Exception {
        Activity modal = openFeature("Agenda");
        signIn(server, modal);
        View root = modal.getWindow().getDecorView();
        RecyclerView day = list(modal, 2);
        row(day, "Selling to enterprises").performClick();
        Activity session = launch(nextStarted(2000));
        View page = session.getWindow().getDecorView();
        await("session detail", 5000, () -> { layOut(page); return withText(page, "Selling to enterprises") != null; });

        // The Q&A card on the session detail opens the session's question list.
        session.findViewById(R.id.qanda_card).performClick();
        Intent qanda = nextStarted(2000);
        assertEquals(io.aida.plato.activities.agenda.SessionQuestionsModalActivity.class.getName(), qanda.getComponent().getClassName());
        Activity questions = launch(qanda);
        View screen = questions.getWindow().getDecorView();
        RecyclerView list = list(questions, 2);
        // The seeded question is present before anything is asked.
        assertNotNull(row(list, "Which industries buy the most?"));

        // the first tap opens the form; posting it blank sends nothing
        android.widget.Button post = questions.findViewById(R.id.post_question);
        android.widget.EditText input = questions.findViewById(R.id.question_edit);
        // The first tap only shows the question form; the second posts with an empty field, which
        // must send nothing.
        post.performClick();
        post.performClick();
        idle(500);
        String key = Store.key(ORG, AGENDA, "sessions/s2/questions");
        // The collection starts with two questions, so an unchanged size of 2 shows the blank post
        // was not sent.
        assertEquals(2, server.store().collection(key).size());
        // The field stays enabled, so the refused post left the form usable.
        assertTrue(input.isEnabled());

        input.setText("Do discounts work?");
        post.performClick();
        // The count going from 2 to 3 marks the typed question as stored.
        await("question stored", 5000, () -> server.store().collection(key).size() == 3);
        // The first entry of a one-item page from the Store is taken as the question just asked;
        // its author id 1 is the signed-in user.
        JsonObject asked = server.store().page(key, false, "", "", 1).get(0).getAsJsonObject();
        assertEquals("Do discounts work?", asked.get("title").getAsString());
        assertEquals("1", asked.getAsJsonObject("user").get("id").getAsString());
        // The list refreshes after the post, so the wait lays the screen out until three rows
        // show.
        await("question listed", 5000, () -> { layOut(screen); return list.getChildCount() == 3; });
        assertNotNull(row(list, "Do discounts work?"));
    }

    /** A6: a private text note on the session, kept on the device and listed. */
    @Test
    public void sessionNoteIsSavedAndListed() throws Exception {
        Activity modal = openFeature("Agenda");
        signIn(server, modal);
        View root = modal.getWindow().getDecorView();
        RecyclerView day = list(modal, 2);
        // Opening keynote is chosen here, so the note below belongs to that session.
        row(day, "Opening keynote").performClick();
        Activity session = launch(nextStarted(2000));
        View page = session.getWindow().getDecorView();
        await("session detail", 5000, () -> { layOut(page); return withText(page, "Opening keynote") != null; });

        session.findViewById(R.id.notes_card).performClick();
        Intent notes = nextStarted(2000);
        assertEquals(io.aida.plato.activities.agenda.SessionNotesModalActivity.class.getName(), notes.getComponent().getClassName());
        Activity notebook = launch(notes);
        View screen = notebook.getWindow().getDecorView();
        // The notes screen builds its views after launch, so the wait is for the text field to
        // exist before typing.
        await("notes screen", 5000, () -> notebook.findViewById(R.id.text) != null);
        idle(1000);
        android.widget.EditText text = notebook.findViewById(R.id.text);
        text.setText("Ask about the roadmap");
        // The keyboard's done action saves the note; the field must then be empty, as checked
        // below.
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await("note listed", 5000, () -> { layOut(screen); return withText(screen, "Ask about the roadmap") != null; });
        assertEquals("", text.getText().toString());
    }

    /** SPK1: the speaker list, and a speaker's profile. */
    @Test
    public void speakerListOpensAProfile() throws Exception {
        Activity modal = openFeature("Speakers");
        signIn(server, modal);
        View root = modal.getWindow().getDecorView();
        list(modal, 3);
        // Searching "grace" narrows the speakers so the row tapped below is Grace Hopper's.
        search(root, "grace");
        RecyclerView list = list(modal, 1);
        row(list, "Grace Hopper").performClick();
        Intent profile = nextStarted(2000);
        // A speaker opens the general user profile screen.
        assertEquals(UserModalActivity.class.getName(), profile.getComponent().getClassName());
        Activity shown = launch(profile);
        idle(1500);
        layOut(shown.getWindow().getDecorView());
        assertTrue(texts(shown.getWindow().getDecorView()).toString(), texts(shown.getWindow().getDecorView()).contains("Grace Hopper"));
    }

    /** E1 + E2 + E3: the month's events, one event's detail with its speakers, and an RSVP the server keeps. */
    @Test
    public void eventCalendarDetailAndRsvp() throws Exception {
        Activity modal = openFeature("EventCalendar");
        signIn(server, modal);
        View root = modal.getWindow().getDecorView();
        // "History of computing" is event e2 in the Store paths below.
        RecyclerView list = list(modal, 3);
        row(list, "History of computing").performClick();
        Intent detail = nextStarted(2000);
        assertEquals(FeatureItemModalActivity.class.getName(), detail.getComponent().getClassName());
        Activity event = launch(detail);
        View page = event.getWindow().getDecorView();
        await("event detail", 5000, () -> { layOut(page); return withText(page, "History of computing") != null; });
        assertTrue(texts(page).toString(), texts(page).contains("Ada Lovelace"));

        // The RSVP is sent as the signed-in user, whose id 1 must appear in the stored entry.
        event.findViewById(R.id.rsvp).performClick();
        String rsvps = Store.key(ORG, EVENTS, "events/e2/rsvps");
        await("rsvp stored", 5000, () -> server.store().has(rsvps) && !server.store().collection(rsvps).isEmpty());
        JsonObject rsvp = server.store().collection(rsvps).values().iterator().next();
        assertEquals("yes", rsvp.get("status").getAsString());
        assertEquals("1", rsvp.getAsJsonObject("user").get("id").getAsString());

        // who is going: the event's RSVP list shows the signed-in user
        await("rsvp shown", 5000, () -> { layOut(page); return withText(page, "RSVP confirmed") != null; });
        // Once the confirmation shows, the RSVP list card opens the attendee screen, where the
        // signed-in user appears as Test User.
        event.findViewById(R.id.rsvps_card).performClick();
        Intent going = nextStarted(2000);
        assertEquals(io.aida.plato.activities.event_calendars.EventRsvpsModalActivity.class.getName(), going.getComponent().getClassName());
        Activity attendees = launch(going);
        View people = attendees.getWindow().getDecorView();
        await("attendees", 5000, () -> { layOut(people); return withText(people, "Test User") != null; });
        // A search term no attendee matches must empty the list, so the user's name disappears.
        search(people, "nobody");
        await("search narrows", 5000, () -> { layOut(people); return withText(people, "Test User") == null; });
    }

    /** E4 + E5: from an event's detail, its questions (one asked reaches the server) and a private note kept on the device. */
    @Test
    public void eventQuestionsAndNotes() throws Exception {
        Activity modal = openFeature("EventCalendar");
        signIn(server, modal);
        // Goes straight from the month's list to the detail of event e2.
        row(list(modal, 3), "History of computing").performClick();
        Activity event = launch(nextStarted(2000));
        View page = event.getWindow().getDecorView();
        await("event detail", 5000, () -> { layOut(page); return withText(page, "History of computing") != null; });

        event.findViewById(R.id.qanda_card).performClick();
        Intent qanda = nextStarted(2000);
        assertEquals(io.aida.plato.activities.event_calendars.EventQuestionsModalActivity.class.getName(), qanda.getComponent().getClassName());
        Activity questions = launch(qanda);
        RecyclerView asked = list(questions, 2);
        assertNotNull(row(asked, "Is there a reading list?"));
        android.widget.EditText question = questions.findViewById(R.id.question_edit);
        question.setText("Were there computers before Babbage?");
        // On this screen the done key posts the question directly, with no separate button press.
        question.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        String key = Store.key(ORG, EVENTS, "events/e2/event_questions");
        // Two seeded questions plus the new one make three.
        await("question stored", 5000, () -> server.store().collection(key).size() == 3);
        // The list is read again at three rows, the new question among them.
        assertNotNull(row(list(questions, 3), "Were there computers before Babbage?"));

        // The notes card is clicked on the event detail opened earlier, not on the questions
        // screen.
        event.findViewById(R.id.notes_card).performClick();
        Intent notes = nextStarted(2000);
        assertEquals(io.aida.plato.activities.event_calendars.EventNotesModalActivity.class.getName(), notes.getComponent().getClassName());
        Activity notebook = launch(notes);
        View screen = notebook.getWindow().getDecorView();
        await("notes screen", 5000, () -> notebook.findViewById(R.id.text) != null);
        idle(1000);
        android.widget.EditText text = notebook.findViewById(R.id.text);
        text.setText("Bring a notebook");
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await("note listed", 5000, () -> { layOut(screen); return withText(screen, "Bring a notebook") != null; });
    }

    /** E1: the month's events, narrowed to one category through the filter overlay. */
    @Test
    public void eventsOfTheMonthFilterByCategory() throws Exception {
        Activity modal = openFeature("EventCalendar");
        RecyclerView events = list(modal, 3);
        // The header names the month shown, so the listed events are those of March 2027.
        assertNotNull(withText(modal.getWindow().getDecorView(), "Mar - 2027"));
        modal.findViewById(R.id.filter_btn).performClick();
        idle(1000);
        View overlay = modal.findViewById(R.id.filter_view);
        layOut(modal.getWindow().getDecorView());
        // Only the Music category is chosen, which must leave the month's two music events.
        row(overlay.findViewById(R.id.list), "Music").performClick();
        overlay.findViewById(R.id.apply).performClick();
        // Filtering may finish later, so the wait repeats the layout until exactly two rows
        // remain.
        await("filtered", 5000, () -> { layOut(modal.getWindow().getDecorView()); return events.getChildCount() == 2; });
        assertNotNull(row(events, "Jazz evening"));
        assertNotNull(row(events, "Choir recital"));
    }

    /** The server refuses an RSVP when no seats are left (409): nothing is kept and the button works again. */
    @Test
    public void eventRsvpRefusedWhenNoSeatsLeft() throws Exception {
        // Setting max_rsvps to 0 on event e2 before the app loads it leaves no seats, which the
        // detail shows as "0 Seats".
        server.store().get(Store.key(ORG, EVENTS, "events"), "e2").addProperty("max_rsvps", 0);
        Activity modal = openFeature("EventCalendar");
        signIn(server, modal);
        row(list(modal, 3), "History of computing").performClick();
        Activity event = launch(nextStarted(2000));
        View page = event.getWindow().getDecorView();
        await("event detail", 5000, () -> { layOut(page); return withText(page, "0 Seats") != null; });
        android.widget.Button rsvp = event.findViewById(R.id.rsvp);
        rsvp.performClick();
        // The button is disabled while the request is pending and must be enabled again once the
        // refusal arrives.
        assertTrue(!rsvp.isEnabled());
        await("answer", 5000, rsvp::isEnabled);
        String rsvps = Store.key(ORG, EVENTS, "events/e2/rsvps");
        // After the refusal nothing is stored and no confirmation shows.
        assertTrue(server.store().collection(rsvps).isEmpty());
        assertNull(withText(page, "RSVP confirmed"));
    }
}
