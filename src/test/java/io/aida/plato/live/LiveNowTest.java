/*
 * Checks the sessions-live-now feature across the user's events. Signed in, the list shows two
 * live sessions, and a tap starts the session screen with the session and agenda feature ids. The
 * login is then copied into that event and a clap reaction is checked in the store. Signed out,
 * the same screen shows the login prompt in place of the list.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;

import io.aida.plato.AppTest;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.activities.nunify.agenda.NunifySessionModalActivity;
import stubs.server.Store;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.nunify.live.LiveSessionsFragment;

/** Sessions live now (C8) across the user's events. */
public class LiveNowTest extends AppTest {

    /**
     * Row order is the product demo and then the keynote; the keynote at row 1 belongs to the
     * meetup event.
     */
    @Test
    public void liveSessionsOfMyEventsAreListedAndATapOpensTheSessionInItsEvent() throws Exception {
        Live.signIn(server);
        Activity modal = openFeature("CurrentlyLive");
        View view = Live.fragment(modal, LiveSessionsFragment.class).requireView();
        RecyclerView list = view.findViewById(ResourceIds.list);
        Live.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Product demo", "Opening keynote"), Live.rows(list, ResourceIds.title));
        // The first row's live-now badge is visible.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.live_now).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = nextStarted(10000);
        assertEquals(NunifySessionModalActivity.class.getName(), opened.getComponent().getClassName());
        // The intent names the session by item_id and its agenda by feature_id; both end up in the
        // store key of the reaction below.
        assertEquals("503", opened.getStringExtra("item_id"));
        assertEquals("e3f0001-0000-4000-8000-000000000031", opened.getStringExtra("feature_id"));

        // A8: the session opens; a reaction is sent to the server (the member has entered the event before)
        Live.enter(server, Live.MEETUP);
        Activity session = launch(opened);
        LiveSessionFragment watch = Live.fragment(session, LiveSessionFragment.class);
        Live.await(() -> watch.getView() != null && watch.requireView().findViewById(ResourceIds.reaction_clap) != null);
        // Two more seconds of looper time so the session screen finishes its loading before the
        // tap.
        idle(2000);
        // Lays out the hearts view so it has a size when the clap is tapped.
        Live.layOut(watch.requireView().findViewById(ResourceIds.hearts_view));
        watch.requireView().findViewById(ResourceIds.reaction_clap).performClick();
        // Reactions are stored under the event, the agenda feature and the session path.
        String reactions = Store.key(Live.MEETUP, "e3f0001-0000-4000-8000-000000000031", "sessions/503/session_reactions");
        // has is checked first, then waits until at least one reaction has reached the store.
        Live.await(() -> server.store().has(reactions) && !server.store().collection(reactions).isEmpty());
        // The first stored reaction's JSON must mention the clap type.
        assertTrue(server.store().collection(reactions).values().iterator().next().toString().contains("clap"));
    }

    /**
     * No signIn here, so the screen has no user.
     */
    @Test
    public void signedOutTheLoginPromptReplacesTheList() throws Exception {
        Activity modal = openFeature("CurrentlyLive");
        View view = Live.fragment(modal, LiveSessionsFragment.class).requireView();
        assertEquals(View.VISIBLE, view.findViewById(ResourceIds.login_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(ResourceIds.list).getVisibility());
    }
}
