/*
 * Tests the live-session screen of the meetup keynote, opened through sessions live now by
 * openLive, which signs in, taps a row, checks the session id and copies the login into the event
 * before launching. One test goes through the Q&A, chat, polls and people tabs, checking both the
 * list on screen and what reached the stub store or the realtime database. The other writes the
 * session's on-air values to the realtime database and checks that the HLS player starts and then
 * is released when the stream value is removed. shown is the common wait: it lays the list out on
 * each poll until the wanted number of rows is bound.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import io.aida.plato.AppTest;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.nunify.live.LiveSessionsFragment;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** In a live session (A10): its questions and asking one, its chat, its polls and a vote, the people watching. */
public class LiveSessionTest extends AppTest {
    /**
     * The agenda feature of the meetup event; every store key of this session's data includes it.
     */
    private static final String AGENDA = "e3f0001-0000-4000-8000-000000000031";

    /**
     * Signed in, Sessions live now, then the session in the given row (Expo 2031's product demo 501 first,
     * Meetup 2020's keynote 503 second) as its screen opens, the member having entered its event.
     */
    static LiveSessionFragment openLive(stubs.server.StubServer server, int row, String sessionId, String event) throws Exception {
        Live.signIn(server);
        Activity modal = openFeature("CurrentlyLive");
        RecyclerView list = Live.fragment(modal, LiveSessionsFragment.class).requireView().findViewById(ResourceIds.list);
        // Exactly two rows, so the row index passed in picks a known session: 0 the product demo,
        // 1 the keynote.
        Live.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Laid out so the row at the given position has a bound holder to click.
        Live.layOut(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent opened = nextStarted(10000);
        // Fails early if the row clicked was not the expected session.
        assertEquals(sessionId, opened.getStringExtra("item_id"));
        // Copies the login to the session's event before launch, so the screen can post and vote
        // as a member.
        Live.enter(server, event);
        return Live.fragment(launch(opened), LiveSessionFragment.class);
    }

    /** Sessions live now, then the Meetup 2020 keynote (the member entered the event before). */
    private View keynote() throws Exception {
        LiveSessionFragment session = openLive(server, 1, "503", Live.MEETUP);
        // The screen is ready once the Q&A button exists and the main container has turned
        // visible.
        Live.await(() -> session.getView() != null && session.requireView().findViewById(R.id.session_qanda_button) != null
                && session.requireView().findViewById(R.id.constraint_layout_container).getVisibility() == View.VISIBLE);
        idle(1000);
        return session.requireView();
    }

    /** Waits until the list shows count rows, all bound. */
    private static RecyclerView shown(RecyclerView list, int count) throws InterruptedException {
        // Lays out inside the condition because new rows are bound only after layout; checking the
        // last position's holder makes every row up to count readable by Live.rows.
        Live.await(() -> {
            Live.layOut(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null;
        });
        return list;
    }

    @Test
    public void questionsChatPollsAndPeopleOfALiveSession() throws Exception {
        View view = keynote();
        // Prefix of the keynote's store keys; questions sit under it.
        String session = Store.key(Live.MEETUP, AGENDA, "sessions/503");

        // Q&A: the session's questions; a blank one is not sent, a new one is asked and listed
        view.findViewById(R.id.session_qanda_button).performClick();
        RecyclerView questions = shown(view.findViewById(R.id.session_qanda_list), 2);
        // containsAll, so the order of the two seed questions is not fixed.
        assertTrue(Live.rows(questions, R.id.message).containsAll(Arrays.asList("Will the slides be shared?", "Is there a recording?")));
        EditText ask = view.findViewById(R.id.nunify_session_question_input);
        ask.setText("   ");
        view.findViewById(R.id.send_question_button).performClick();
        idle(500);
        // A question of spaces only is not sent: the store still has the two seed questions.
        assertEquals(2, server.store().collection(session + "/questions").size());
        ask.setText("What comes after COBOL?");
        view.findViewById(R.id.send_question_button).performClick();
        shown(questions, 3);
        assertTrue(Live.rows(questions, R.id.message).contains("What comes after COBOL?"));
        // The new question reached the store as well as the list.
        assertEquals(3, server.store().collection(session + "/questions").size());

        // chat: a message is posted to the session and shown
        view.findViewById(R.id.session_chat_button).performClick();
        // The chat is reached by position: the container's first child holds the messages list at
        // index 0 and the input row at index 1, with the text field first and the send button
        // second.
        ViewGroup chat = (ViewGroup) ((ViewGroup) view.findViewById(R.id.session_chat_container)).getChildAt(0);
        ViewGroup input = (ViewGroup) chat.getChildAt(1);
        ((EditText) input.getChildAt(0)).setText("Great talk!");
        input.getChildAt(1).performClick();
        RecyclerView messages = (RecyclerView) chat.getChildAt(0);
        shown(messages, 1);
        // Takes the first post of the agenda's posts, the one just sent, and checks it is tied to
        // session 503.
        JsonObject post = server.store().collection(Store.key(Live.MEETUP, AGENDA, "posts")).values().iterator().next();
        assertEquals("Great talk!", post.get("text").getAsString());
        assertEquals("503", post.get("session_id").getAsString());

        // polls: the session's polls; a tap on an option votes
        view.findViewById(R.id.session_polls_button).performClick();
        RecyclerView polls = shown(view.findViewById(R.id.session_polls_list), 2);
        assertTrue(Live.rows(polls, R.id.question).containsAll(Arrays.asList("How is the keynote so far?", "Which topic next?")));
        // The row is looked up by its text, since the poll order is not asserted.
        int row = Live.rows(polls, R.id.question).indexOf("How is the keynote so far?");
        RecyclerView options = polls.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.options);
        // The options are a list nested in the poll row and need their own layout to bind.
        Live.layOut(options);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        String answers = Store.key(Live.MEETUP, AGENDA, "polls/p5031/poll_answers");
        Live.await(() -> server.store().has(answers) && !server.store().collection(answers).isEmpty());
        // Tapping the first option stores an answer naming that option of poll p5031.
        assertEquals("p5031o1", server.store().collection(answers).values().iterator().next().get("poll_option_id").getAsString());

        // people: those present in the live-session tree
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/")
                .getReference("orgs/" + Live.MEETUP + "/slive_users/503/701")
                .setValue(Map.of("present_now", 1, "user", Map.of("id", "701", "first_name", "Maria", "last_name", "Garcia")));
        // Each present person is a child of the session's slive_users node keyed by user id, with
        // present_now and the user's name fields.
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/")
                .getReference("orgs/" + Live.MEETUP + "/slive_users/503/702")
                .setValue(Map.of("present_now", 1, "user", Map.of("id", "702", "first_name", "Li", "last_name", "Wei")));
        // The people tab is opened only after both entries are written, so the list must pick them
        // up from the database.
        view.findViewById(R.id.session_people_button).performClick();
        RecyclerView people = shown(view.findViewById(R.id.session_people_list), 2);
        assertTrue(Live.rows(people, R.id.name).containsAll(Arrays.asList("Maria Garcia", "Li Wei")));
        // The counter shows the number of people present.
        assertEquals("2", ((TextView) view.findViewById(R.id.num_people_text)).getText().toString());
    }

    /**
     * The screen follows two database values: live_sessions holds the start time and rtmp_sessions
     * marks the stream as on air.
     */
    @Test
    public void theLiveStreamPlaysItsHlsUrlWhileItIsOnAirAndWaitsWhileItIsNot() throws Exception {
        View view = keynote();
        FirebaseDatabase db = FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/");
        // A8: the session has started and its stream is on air: the player plays the session's HLS URL
        db.getReference("orgs/" + Live.MEETUP + "/live_sessions/503").setValue("2020-01-15T18:00:00.000Z");
        // With both values set, the player should show and play.
        db.getReference("orgs/" + Live.MEETUP + "/rtmp_sessions/503").setValue("on air");
        // Half a second of looper time lets the database listeners update the screen.
        idle(500);
        assertEquals(View.VISIBLE, view.findViewById(R.id.hls_videos_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.session_live_now_text).getVisibility());
        com.google.android.exoplayer2.Player player = ((com.google.android.exoplayer2.ui.PlayerView) view.findViewById(R.id.hls_video_player)).getPlayer();
        // The stream URL is the stub server's base URL plus the session's m3u8 path.
        assertEquals(server.baseUrl() + "/media/live/503.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());

        // the stream goes off air: the player is let go and the screen waits for it
        db.getReference("orgs/" + Live.MEETUP + "/rtmp_sessions/503").removeValue();
        // Removing the on-air value is enough to stop playback; the start time stays.
        idle(500);
        assertEquals(View.GONE, view.findViewById(R.id.hls_videos_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.waiting_for_hls_stream_container).getVisibility());
        // The player view no longer holds a player once the stream is off air.
        assertEquals(null, ((com.google.android.exoplayer2.ui.PlayerView) view.findViewById(R.id.hls_video_player)).getPlayer());
    }
}
