/*
 * Opens a live session's breakout rooms and checks the rooms list, its retry after a failed load,
 * and its search. The session is removed from the stub store before the rooms button is pressed,
 * so the screen first shows the retry overlay. Putting it back and pressing retry loads the two
 * rooms. Row texts are read per view ID, and the search field narrows the list by name.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;

import io.aida.plato.AppTest;
import io.aida.plato.activities.nunify.agenda.AgendaFragment;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** A live session's breakout rooms (A11): the list of its rooms with their seats, searched by name. */
public class BreakoutRoomsTest extends AppTest {
    /**
     * Agenda ID used with the expo organisation to key its sessions collection.
     */
    private static final String AGENDA = "e1f0001-0000-4000-8000-000000000011";

    @Test
    public void aSessionsRoomsAreListedAndSearchedAndAFailedLoadOffersARetry() throws Exception {
        LiveSessionFragment session = LiveSessionTest.openLive(server, 0, "501", Live.EXPO);
        Live.await(() -> session.getView() != null && session.requireView().findViewById(R.id.session_info_container) != null
                && ((ViewGroup) session.requireView().findViewById(R.id.session_info_container)).getChildCount() > 0);
        // The info card's inner layout; its last Button child is taken as the rooms button.
        ViewGroup info = (ViewGroup) ((ViewGroup) ((ViewGroup) session.requireView().findViewById(R.id.session_info_container)).getChildAt(0)).getChildAt(0);
        Button rooms = null;
        for (int i = 0; i < info.getChildCount(); i++)
            if (info.getChildAt(i) instanceof Button) rooms = (Button) info.getChildAt(i);
        assertEquals("Breakout rooms", rooms.getText().toString());

        // the session is gone from the server: the rooms screen offers a retry
        String sessions = Store.key(Live.EXPO, AGENDA, "sessions");
        // The removed JSON is kept so that the same session can be inserted again.
        JsonObject demo = server.store().remove(sessions, "501");
        rooms.performClick();
        // Waits up to 10 s for the rooms screen's intent, which carries the session ID.
        Intent breakout = nextStarted(10000);
        assertEquals("501", breakout.getStringExtra("item_id"));
        AgendaFragment fragment = Live.fragment(launch(breakout), AgendaFragment.class);
        // Polls until the fragment's view exists and its retry overlay is visible.
        Live.await(() -> fragment.getView() != null && fragment.requireView().findViewById(R.id.retry_overlay) != null
                && fragment.requireView().findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE);

        // back on the server: retry lists the session's two rooms, with seats and who is in them
        server.store().insert(sessions, demo, true);
        View view = fragment.requireView();
        view.findViewById(R.id.retry).performClick();
        RecyclerView list = view.findViewById(R.id.list);
        // Waits for both rooms before reading the rows.
        Live.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Hardware corner", "Software lounge"), Live.rows(list, R.id.name));
        assertEquals(Arrays.asList("Seats 12", "Seats 8"), Live.rows(list, R.id.seats_available));
        assertEquals(Arrays.asList("Taken 1", "Taken 0"), Live.rows(list, R.id.seats_occupied));

        // the search narrows the rooms by name; an emptied search shows them all again
        search(view, "lounge");
        // Only "Software lounge" matches "lounge".
        Live.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Software lounge"), Live.rows(list, R.id.name));
        search(view, "");
        Live.await(() -> list.getAdapter().getItemCount() == 2);
    }
}
