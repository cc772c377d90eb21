/*
 * Tests the lounge of the expo event in the event-home variant, with a stub ActionCable server for
 * live updates. Each test signs in, opens the expo once from the upcoming list so the login is
 * copied there, then starts the event home as a notification forwarded to the lounge. One test
 * checks the wall, the joined count and a post pushed over the cable while the wall is open. The
 * other opens the attendees, searches them, opens a profile sheet and starts a chat, first failing
 * with the person removed from the event and then succeeding. Setup points the app at a fresh
 * cable server and clears its static consumer; teardown clears the properties and stops that
 * server.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.Plato;
import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.nunify.lounge.AttendeesFragment;
import io.aida.plato.activities.nunify.lounge.AttendeesModalActivity;
import io.aida.plato.attendee.profile.AttendeeProfileDialog;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity;
import io.aida.plato.activities.nunify.lounge.LoungeFragment;
import io.aida.plato.activities.nunify.lounge.LoungeModalActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.util.IntentBuilder;
import stubs.server.CableServer;
import stubs.server.Store;

/** The lounge of an event (C7): its live wall, updated over ActionCable when another member posts, and the joined count. */
public class LoungeTest extends AppTest {
    /**
     * The live-wall feature of the expo; posts inserted under it appear on the lounge wall.
     */
    private static final String WALL = "e1f0004-0000-4000-8000-000000000014";

    @Before
    public void eventHomeAndCable() throws Exception {
        System.setProperty("plato.event_home", "true");
        // The cable URL comes from the stub cable server of this test's stub server.
        System.setProperty("plato.cable_url", CableServer.of(server).url());
        // The app keeps one cable connection per process: each test connects to its own server.
        java.lang.reflect.Field consumer = Plato.class.getDeclaredField("consumer");
        consumer.setAccessible(true);
        // The first null is the instance argument, ignored for a static field.
        consumer.set(null, null);
    }

    @After
    public void classicHome() {
        System.clearProperty("plato.event_home");
        System.clearProperty("plato.cable_url");
        // Stops the cable server started for this test's stub server.
        CableServer.of(server).stop();
    }

    /**
     * The text of each bound wall row.
     */
    private static java.util.List<String> messages(RecyclerView wall) {
        return Live.rows(wall, ResourceIds.message);
    }

    @Test
    public void theLiveWallShowsWhatAnotherMemberPostsWithoutAReload() throws Exception {
        Live.signIn(server);
        Activity events = openFeature("ContainerMyEvents");
        RecyclerView upcoming = events.findViewById(ResourceIds.upcoming_events_list);
        // Three upcoming events; row 0 is the expo.
        Live.await(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 3);
        // the member opens the event once (the app signs them in there too)
        Live.layOut(upcoming);
        upcoming.findViewHolderForAdapterPosition(0).itemView.performClick();
        follow(EventHomeModalActivity.class);

        // a notification of the event without a target opens its home forwarded to the lounge
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), EventHomeModalActivity.class);
        // Without a target item, forward_to "Lounge" makes the event home pass straight on to the
        // lounge.
        new IntentBuilder(notification).withLevel(new Level("1", "1", Live.EXPO)).putBoolean("hide_toolbar", true).putString("forward_to", "Lounge");
        launch(notification);
        Activity lounge = follow(LoungeModalActivity.class);
        View view = Live.fragment(lounge, LoungeFragment.class).requireView();
        // The list is looked up again on each poll, as it can be missing or without an adapter
        // until the lounge has loaded.
        Live.await(() -> {
            RecyclerView list = view.findViewById(ResourceIds.lounge_live_wall_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView wall = view.findViewById(ResourceIds.lounge_live_wall_list);
        assertTrue(messages(wall).containsAll(java.util.Arrays.asList("Hello from the expo floor!", "Keynote starts in five minutes.")));
        // The expected count is computed from the store, so it follows the seed data instead of a
        // fixed number.
        int members = server.store().collection(Store.key(Live.EXPO, "", "users")).size(); // the event's own and every org-wide seed user
        assertEquals(members + " people joined", ((TextView) view.findViewById(ResourceIds.joined_attendees_text)).getText().toString());

        // another member posts: the server pushes it on TimelineChannel and the open wall shows it
        Live.await(() -> CableServer.of(server).subscriptions() > 0);
        JsonObject post = JsonParser.parseString("{\"type\":\"Post\",\"text\":\"Meet us at booth 12\",\"created_at\":\"2031-03-10T09:20:00.000Z\","
                + "\"user\":{\"id\":\"701\",\"first_name\":\"Maria\",\"last_name\":\"Garcia\"}}").getAsJsonObject();
        // Holds the store's lock while inserting, so the insert does not interleave with other
        // code that locks the same store.
        synchronized (server.store()) {
            server.store().insert(Store.key(Live.EXPO, WALL, "posts"), post, false);
        }
        // The wall grows to three rows from the push alone; the test does no reload.
        Live.await(() -> wall.getAdapter().getItemCount() == 3);
        assertTrue(messages(wall).contains("Meet us at booth 12"));
    }

    /** From the events tab the member opens Expo 2031 once, then its lounge (as a notification without a target does). */
    private Activity lounge() throws Exception {
        // Same route as the wall test: open the expo once from upcoming, then the notification
        // forwarded to the lounge.
        Live.signIn(server);
        Activity events = openFeature("ContainerMyEvents");
        RecyclerView upcoming = events.findViewById(ResourceIds.upcoming_events_list);
        Live.await(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 3);
        Live.layOut(upcoming);
        upcoming.findViewHolderForAdapterPosition(0).itemView.performClick();
        follow(EventHomeModalActivity.class);
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), EventHomeModalActivity.class);
        new IntentBuilder(notification).withLevel(new Level("1", "1", Live.EXPO)).putBoolean("hide_toolbar", true).putString("forward_to", "Lounge");
        launch(notification);
        return follow(LoungeModalActivity.class);
    }

    @Test
    public void theAttendeeListSearchesAndAProfileSheetOpensTheChat() throws Exception {
        // C7: the joined card opens the lounge group's people
        View view = Live.fragment(lounge(), LoungeFragment.class).requireView();
        // Waits until the joined text is filled, as the card is tapped next.
        Live.await(() -> view.findViewById(ResourceIds.joined_attendees_text) != null
                && ((TextView) view.findViewById(ResourceIds.joined_attendees_text)).getText().length() > 0);
        view.findViewById(ResourceIds.joined_attendees_container).performClick();
        Activity attendees = follow(AttendeesModalActivity.class);
        View list = Live.fragment(attendees, AttendeesFragment.class).requireView();
        // Three attendees; their designations are then read in list order.
        Live.await(() -> list.findViewById(R.id.lounge_attendees_list) != null
                && ((RecyclerView) list.findViewById(R.id.lounge_attendees_list)).getAdapter() != null
                && ((RecyclerView) list.findViewById(R.id.lounge_attendees_list)).getAdapter().getItemCount() == 3);
        RecyclerView people = list.findViewById(R.id.lounge_attendees_list);
        assertEquals(java.util.Arrays.asList("Engineer", "Producer", "Designer"), Live.rows(people, R.id.designation));

        // the search asks the server and narrows the list
        search(list, "designer");
        Live.await(() -> people.getAdapter().getItemCount() == 1);
        assertEquals(java.util.Arrays.asList("Initech"), Live.rows(people, R.id.company));

        // C9: a tap shows the profile sheet
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The sheet is a fragment tagged with the attendee's id, the same id removed from the
        // event's users below.
        Live.await(() -> attendees instanceof androidx.fragment.app.FragmentActivity
                && ((androidx.fragment.app.FragmentActivity) attendees).getSupportFragmentManager().findFragmentByTag("703") != null);
        AttendeeProfileDialog sheet = (AttendeeProfileDialog) ((androidx.fragment.app.FragmentActivity) attendees).getSupportFragmentManager().findFragmentByTag("703");
        // The chat button shows only once the profile has loaded.
        Live.await(() -> sheet.getView() != null && sheet.requireView().findViewById(R.id.start_chat) != null
                && sheet.requireView().findViewById(R.id.start_chat).getVisibility() == View.VISIBLE);
        View profile = sheet.requireView();
        assertEquals("Sam Patel", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Designer - Initech", ((TextView) profile.findViewById(R.id.desig_text)).getText().toString());
        assertEquals("Austin", ((TextView) profile.findViewById(R.id.location_text)).getText().toString());

        // the person has left the event: the chat can't be had, the error shows and the button comes back
        JsonObject sam = server.store().get(Store.key(Live.EXPO, "", "users"), "703");
        // The person is taken out of the event's users so the chat request fails; their record is
        // kept to put back.
        server.store().remove(Store.key(Live.EXPO, "", "users"), "703");
        View chat = profile.findViewById(R.id.start_chat);
        chat.performClick();
        // The button is disabled while the request runs; it is enabled again after the failure.
        Live.await(chat::isEnabled);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // back in the event: the tap opens their one-to-one conversation
        server.store().insert(Store.key(Live.EXPO, "", "users"), sam, true);
        // With the person back in the event the same tap now starts the conversation screen.
        chat.performClick();
        Intent opened = nextStarted(10000);
        assertEquals(ConversationModalActivity.class.getName(), opened.getComponent().getClassName());
        // The conversation is passed as JSON; its id finds the stored record.
        JsonObject conversation = JsonParser.parseString(opened.getStringExtra("conversation")).getAsJsonObject();
        JsonObject stored = server.store().get(Store.key(Live.EXPO, "", "conversations"), conversation.get("id").getAsString());
        // The stored conversation has exactly the seed user and the attendee, in that order.
        assertEquals("[\"1\",\"703\"]", stored.get("user_ids").toString());
    }
}
