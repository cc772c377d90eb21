/*
 * Tests the event-home variant of the events screen, switched on by a system property that is set
 * before and cleared after each test. One test reads the upcoming and my-events lists, switches
 * tabs, opens an event and checks its home title and feature list. The other joins by code, first
 * with an unknown code that must fail and leave the membership unchanged, then with a valid code
 * in lower case. Both rely on Live.signIn having run before the feature opens, and both read the
 * opened event from the level JSON in the started intent.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.activities.nunify.container.my_events.NunifyEventsFragment;
import io.aida.plato.activities.nunify.event_home.EventHomeFragment;
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity;
import io.aida.plato.activities.nunify.container.my_events.NunifyJoinEventActivity;
import io.aida.plato.ids.ResourceIds;
import stubs.server.Store;

/** The event-home build: upcoming and my events (C3), joining by code (C4), one event's home (C5). */
public class EventHomeTest extends AppTest {

    @Before
    public void eventHome() {
        // Must be set before openFeature so the events feature builds its event-home screens.
        System.setProperty("plato.event_home", "true");
    }

    @After
    public void classicHome() {
        // Cleared after each test so later tests in the same JVM get the classic home.
        System.clearProperty("plato.event_home");
    }

    /**
     * Upcoming lists every event, including one the user is not a member of yet; my events lists
     * only memberships.
     */
    @Test
    public void upcomingAndMyEventsListTheEventsAndATapOpensTheEventHome() throws Exception {
        Live.signIn(server);
        Activity modal = openFeature("ContainerMyEvents");
        NunifyEventsFragment events = Live.fragment(modal, NunifyEventsFragment.class);
        RecyclerView upcoming = modal.findViewById(ResourceIds.upcoming_events_list);
        // Any row count above zero is enough to start, since the next line compares the whole
        // list.
        Live.await(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Expo 2031", "Demo Event", "Summit 2032"), Live.rows(upcoming, ResourceIds.title));

        // "My events" lists the events the user is a member of
        modal.findViewById(ResourceIds.my_events_button).performClick();
        RecyclerView mine = modal.findViewById(ResourceIds.my_events_list);
        Live.await(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() > 0);
        // The summit appears only under upcoming, not here, as the seed user is not a member of
        // it.
        assertEquals(Arrays.asList("Expo 2031", "Meetup 2020", "Demo Event"), Live.rows(mine, ResourceIds.title));

        // back on "Upcoming", a tap checks the user against the event, then opens its home
        modal.findViewById(ResourceIds.upcoming_events_button).performClick();
        // Both checks are needed: the list can turn visible before the fragment records the
        // selected tab, and the click below relies on the tab being "Upcoming".
        Live.await(() -> upcoming.getVisibility() == View.VISIBLE && events.getSelectedTab().equals("Upcoming"));
        // The list was hidden while my events showed, so it is laid out again to get bound view
        // holders for the click.
        Live.layOut(upcoming);
        // Row 0 is the first upcoming event, which the next assertions expect to be the expo.
        upcoming.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted(10000);
        assertNotNull(opened);
        assertEquals(EventHomeModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Live.EXPO, Level.fromJson(new org.json.JSONObject(opened.getStringExtra("level"))).getOrganisationId());

        Activity home = launch(opened);
        // Gives the event home a second of looper time to load the event before its views are
        // read.
        idle(1000);
        View eventHome = Live.fragment(home, EventHomeFragment.class).requireView();
        assertEquals("Expo 2031", ((TextView) eventHome.findViewById(ResourceIds.title)).getText().toString());
        // The features list id comes from the app's organisation-specific R class.
        RecyclerView features = eventHome.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.features_list);
        // The event's features in the order the home lists them.
        assertEquals(Arrays.asList("Agenda", "Speakers", "About", "Live wall", "Attendees"), Live.rows(features, com.facebook.R.id.text));
    }

    @Test
    public void joiningByCodeMakesTheUserAMemberAndOpensTheEventHomeAndAWrongCodeSaysSo() throws Exception {
        Live.signIn(server);
        Activity modal = openFeature("ContainerMyEvents");
        modal.findViewById(ResourceIds.join_now).performClick();
        // follow returns the join activity that the join-now tap started.
        NunifyJoinEventActivity join = follow(NunifyJoinEventActivity.class);
        EditText code = join.findViewById(ResourceIds.event_code);
        Button button = join.findViewById(ResourceIds.join);

        // an unknown code: the error toast, and the button can be tapped again
        code.setText("nope");
        button.performClick();
        // The join button is disabled while the request runs; waiting for it to be enabled again
        // is how the test knows the failure has been handled.
        Live.await(() -> button.isEnabled());
        assertEquals("The event could not be joined.", ShadowToast.getTextOfLatestToast());
        // A failed join must not add the seed user to the summit.
        assertNull(server.store().get(Store.key(Live.SUMMIT, "", "users"), "1"));

        // the code typed in lower case joins the event and opens its home
        code.setText("summit32");
        button.performClick();
        Intent opened = nextStarted(10000);
        assertNotNull(opened);
        assertEquals(EventHomeModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Live.SUMMIT, Level.fromJson(new org.json.JSONObject(opened.getStringExtra("level"))).getOrganisationId());
        // After a successful join the join screen finishes instead of staying on the back stack.
        assertTrue(join.isFinishing());
        assertNotNull("the user is a member", server.store().get(Store.key(Live.SUMMIT, "", "users"), "1"));
        View eventHome = Live.fragment(launch(opened), EventHomeFragment.class).requireView();
        // Idles after launching so the home has loaded the summit before its title is read.
        idle(1000);
        assertEquals("Summit 2032", ((TextView) eventHome.findViewById(ResourceIds.title)).getText().toString());
    }
}
