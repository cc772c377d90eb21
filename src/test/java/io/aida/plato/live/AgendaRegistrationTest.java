/*
 * Walks an event's agenda from the events tab and checks the live badge and the registration flow.
 * The event-home system property is set before each test and cleared after it, so navigation goes
 * through the event home. summitAgenda signs in, opens the third upcoming event and its first
 * feature, then waits for the two-session list; both tests start from it. A value written to the
 * Realtime Database shows the live badge, and a session tap opens either the registration form or,
 * once registered, the session itself. The stub store then shows the ticket order's status and
 * whether the user became a member.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.nunify.agenda.AgendaSessionsFragment;
import io.aida.plato.activities.nunify.agenda.NunifySessionModalActivity;
import io.aida.plato.activities.nunify.event_home.EventHomeFragment;
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity;
import io.aida.plato.activities.nunify.event_registration.EventRegistrationFormModalActivity;
import io.aida.plato.ids.ResourceIds;
import stubs.server.Store;

/** An event's agenda with live badges from the Realtime Database (A7), and registering with a free ticket at a session tap (C6). */
public class AgendaRegistrationTest extends AppTest {

    @Before
    public void eventHome() {
        // Set before any activity opens, so the app picks the event home.
        System.setProperty("plato.event_home", "true");
    }

    @After
    public void classicHome() {
        // Cleared so that later tests run with the classic home.
        System.clearProperty("plato.event_home");
    }

    /** From the events tab, the upcoming Summit 2032 (not joined), its event home, then its agenda. */
    private RecyclerView summitAgenda() throws Exception {
        Live.signIn(server);
        Activity modal = openFeature("ContainerMyEvents");
        RecyclerView upcoming = modal.findViewById(ResourceIds.upcoming_events_list);
        // Waits for all three upcoming events before laying the list out, since its holders exist
        // only after layout.
        Live.await(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 3);
        Live.layOut(upcoming);
        // Position 2 is the Summit 2032 event.
        upcoming.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity home = follow(EventHomeModalActivity.class);
        idle(1000);
        RecyclerView features = Live.fragment(home, EventHomeFragment.class).requireView()
                .findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.features_list);
        Live.layOut(features);
        features.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity agenda = follow(FeatureModalActivity.class);
        // Until the fragment exists and has a view, its lookup or requireView throws; those throws
        // are treated as not ready yet.
        Live.await(() -> {
            try {
                RecyclerView list = Live.fragment(agenda, AgendaSessionsFragment.class).requireView().findViewById(ResourceIds.list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            } catch (AssertionError | IllegalStateException notYet) {
                return false;
            }
        });
        return Live.fragment(agenda, AgendaSessionsFragment.class).requireView().findViewById(ResourceIds.list);
    }

    @Test
    public void aSessionGoingLiveShowsItsBadgeAndATapRegistersTheUserWithAFreeTicket() throws Exception {
        RecyclerView sessions = summitAgenda();
        assertEquals(Arrays.asList("Welcome address", "Hands-on workshop"), Live.rows(sessions, ResourceIds.title));
        // The badge starts hidden.
        assertEquals(View.GONE, sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.live_now).getVisibility());

        // A7: the live-session tree marks the session live; the open list shows the badge
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/")
                .getReference("orgs/" + Live.SUMMIT + "/live_sessions/505").setValue("2032-05-01T10:00:00.000Z");
        idle(500);
        // The list is laid out again so the rows rebind with the new state.
        Live.layOut(sessions);
        assertEquals(View.VISIBLE, sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.live_now).getVisibility());
        assertEquals(View.GONE, sessions.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.live_now).getVisibility());

        // C6: not registered for the event, the tap opens the registration form; registering takes the free ticket
        sessions.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity form = follow(EventRegistrationFormModalActivity.class);
        idle(1000);
        form.findViewById(ResourceIds.register_button).performClick();
        // The form closes once the registration succeeds.
        Live.await(form::isFinishing);
        assertEquals("You are registered.", ShadowToast.getTextOfLatestToast());
        // The first stored order is read; status "1" and the t1 ticket show the free ticket was
        // taken.
        JsonObject order = server.store().collection(Store.key(Live.SUMMIT, "", "ticket_orders")).values().iterator().next();
        assertEquals("1", order.get("status").getAsString());
        assertEquals("t1", order.getAsJsonArray("tickets").get(0).getAsJsonObject().get("ticket_type_id").getAsString());
        assertNotNull("the user is a member", server.store().get(Store.key(Live.SUMMIT, "", "users"), "1"));

        // registered, the same tap opens the session
        sessions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits up to 2 s for the next started intent, which now targets the session modal.
        Intent session = nextStarted(2000);
        assertEquals(NunifySessionModalActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("505", session.getStringExtra("item_id"));
    }

    @Test
    public void aPaidTicketStaysUnpaidTheFormSaysSoAndTheSessionStaysClosed() throws Exception {
        // the event sells only its paid ticket
        com.google.gson.JsonArray types = server.store().organisations.get(Live.SUMMIT).getAsJsonArray("ticket_types");
        // Removing the first ticket type leaves only the paid one.
        types.remove(0);
        RecyclerView sessions = summitAgenda();
        sessions.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity form = follow(EventRegistrationFormModalActivity.class);
        idle(1000);
        View register = form.findViewById(ResourceIds.register_button);
        register.performClick();
        // The button is enabled again and a toast appears once the request has ended in failure.
        Live.await(() -> register.isEnabled() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        JsonObject order = server.store().collection(Store.key(Live.SUMMIT, "", "ticket_orders")).values().iterator().next();
        // Status "0" keeps the order unpaid, and no membership is stored.
        assertEquals("0", order.get("status").getAsString());
        assertEquals(null, server.store().get(Store.key(Live.SUMMIT, "", "users"), "1"));

        // still not registered: the tap opens the form again
        sessions.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(EventRegistrationFormModalActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
    }
}
