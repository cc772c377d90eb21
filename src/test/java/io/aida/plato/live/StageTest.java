package io.aida.plato.live;

import static org.junit.Assert.assertEquals;

import android.view.View;


import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.aida.plato.AppTest;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** Going on stage in an Agora-streamed live session (A9): an attendee joins the stream, raises and lowers a hand, is let on stage and publishes. */
public class StageTest extends AppTest {
    private static final String AGENDA = "e1f0001-0000-4000-8000-000000000011";

    /** The Agora app id setting (AppConfig.getApiKey): any id for the stand-in engine. */
    @Before
    public void agoraAppId() {
        System.setProperty("plato.agora_app_id", "stand-in");
    }

    @After
    public void noAgoraAppId() {
        System.clearProperty("plato.agora_app_id");
    }

    @Test
    public void anAttendeeRaisesAndLowersAHandAndAFailedRequestLetsThemTryAgain() throws Exception {
        LiveSessionFragment session = LiveSessionTest.openLive(server, 0, "501", Live.EXPO);
        Live.await(() -> session.getView() != null && session.requireView().findViewById(R.id.nunify_session_raise_hand_button) != null
                && session.requireView().findViewById(R.id.nunify_session_raise_hand_button).getVisibility() == View.VISIBLE
                // an attendee, not a speaker: a hand to raise and no join button
                && session.requireView().findViewById(R.id.join_now).getVisibility() == View.GONE);
        View view = session.requireView();
        View hand = view.findViewById(R.id.nunify_session_raise_hand_button);
        // the session starts: the attendee watches the stream, joined with the server's token as audience
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/")
                .getReference("orgs/" + Live.EXPO + "/live_sessions/501").setValue("2031-03-10T09:00:00.000Z");
        Live.await(() -> view.findViewById(R.id.join_now).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.agora_videos_container_container).getVisibility());
        String sessions = Store.key(Live.EXPO, AGENDA, "sessions");
        String live = sessions + "/501/session_live_users";

        // the session is gone from the server: the request fails and the hand can be raised again
        JsonObject demo = server.store().remove(sessions, "501");
        hand.performClick();
        Live.await(hand::isEnabled);
        assertEquals(false, server.store().has(live));

        // raised: the server has the hand up; a second tap lowers it
        server.store().insert(sessions, demo, true);
        hand.performClick();
        Live.await(() -> server.store().has(live) && hand.isEnabled());
        assertEquals(1, server.store().get(live, "1").get("raise_hand").getAsInt());
        hand.performClick();
        Live.await(() -> server.store().get(live, "1").get("raise_hand").getAsInt() == 0 && hand.isEnabled());

        // raised again, the host lets them on stage: with camera and microphone granted the preview opens, and
        // "join" publishes them to the channel
        hand.performClick();
        Live.await(() -> server.store().get(live, "1").get("raise_hand").getAsInt() == 1 && hand.isEnabled());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("nunify-fb"), "https://realtime-db.example/")
                .getReference("orgs/" + Live.EXPO + "/slive_users/501/1")
                .setValue(java.util.Map.of("raise_hand", 2, "user", java.util.Map.of("id", "1", "first_name", "Test", "last_name", "User")));
        Live.await(() -> view.findViewById(R.id.session_camera_preview_container).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.session_preview_join_now).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.session_camera_preview_container).getVisibility());
        android.widget.Button join = view.findViewById(R.id.join_now);
        assertEquals(new io.aida.plato.base.LocalizedStringProvider(session.requireActivity(), new io.aida.plato.Level("1", "1", Live.EXPO))
                .getString("session.labels.leave"), join.getText().toString());
    }
}
