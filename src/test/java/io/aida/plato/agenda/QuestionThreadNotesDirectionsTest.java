package io.aida.plato.agenda;

import static io.aida.plato.agenda.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppTest;
import io.aida.plato.activities.agenda.SessionQuestionCommentsModalActivity;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** A5 comments and votes on a session question, A6/E5 photo and audio notes, E2 an event's speakers, place and directions. */
public class QuestionThreadNotesDirectionsTest extends AppTest {

    /** A5: a question opens its thread; a comment and an up then a down vote reach the server and show; a refused vote is reported. */
    @Test
    public void questionCommentAndVotes() throws Exception {
        // Turns on replies and up/down votes in the agenda feature's config in the Store; this
        // must happen before openFeature so the screens start with these options.
        for (JsonElement f : server.store().organisations.get(ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(AGENDA)) {
                f.getAsJsonObject().getAsJsonObject("config").addProperty("allow_reply_to_questions", true);
                f.getAsJsonObject().getAsJsonObject("config").addProperty("allow_up_down_vote_questions", true);
            }
        Activity modal = openFeature("Agenda");
        signIn(server, modal);
        row(list(modal, 2), "Selling to enterprises").performClick();
        Activity session = launch(nextStarted(2000));
        View page = session.getWindow().getDecorView();
        await("session detail", 5000, () -> { layOut(page); return withText(page, "Selling to enterprises") != null; });
        session.findViewById(R.id.qanda_card).performClick();
        Activity questions = launch(nextStarted(2000));
        row(list(questions, 2), "Which industries buy the most?").performClick();
        Intent open = nextStarted(2000);
        assertEquals(SessionQuestionCommentsModalActivity.class.getName(), open.getComponent().getClassName());
        Activity thread = launch(open);
        View screen = thread.getWindow().getDecorView();
        await("question shown", 5000, () -> { layOut(screen); return withText(screen, "Which industries buy the most?") != null; });
        View card = thread.findViewById(R.id.forum_post_card);
        TextView votes = card.findViewById(R.id.upvote_count);
        // The seeded question starts at three votes; the counts below step from here.
        assertEquals("3", votes.getText().toString());

        // a blank comment is refused on the device; a typed one is kept by the server and listed
        EditText comment = thread.findViewById(R.id.comment_edit);
        String comments = Store.key(ORG, AGENDA, "sessions/s2/questions/q1/comments");
        // With the field still empty, the done key must send nothing.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        // The comments collection may not exist until a first write, so either no collection or an
        // empty one passes.
        assertTrue(!server.store().has(comments) || server.store().collection(comments).isEmpty());
        comment.setText("Banks, mostly");
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("comment stored", 5000, () -> server.store().has(comments) && server.store().collection(comments).size() == 1);
        JsonObject kept = server.store().collection(comments).values().iterator().next();
        assertEquals("Banks, mostly", kept.get("text").getAsString());
        assertEquals("1", kept.getAsJsonObject("user").get("id").getAsString());
        await("comment listed", 5000, () -> { layOut(screen); return withText(screen, "Banks, mostly") != null; });

        // The stored question is fetched once; the assertions below read its voter lists after
        // each vote.
        JsonObject q1 = server.store().get(Store.key(ORG, AGENDA, "sessions/s2/questions"), "q1");
        card.findViewById(R.id.upvote).performClick();
        // Up vote: 3 becomes 4 and user 1 joins up_voter_ids.
        await("up vote shown", 5000, () -> { layOut(screen); return "4".contentEquals(votes.getText()); });
        assertEquals("[\"1\"]", q1.get("up_voter_ids").toString());
        // A down vote by the same user withdraws the up vote and adds a down vote, so 4 becomes 2,
        // with user 1 now only in down_voter_ids.
        card.findViewById(R.id.downvote).performClick();
        await("down vote shown", 5000, () -> { layOut(screen); return "2".contentEquals(votes.getText()); });
        assertEquals("[]", q1.get("up_voter_ids").toString());
        assertEquals("[\"1\"]", q1.get("down_voter_ids").toString());

        // a vote the server can't take (the question is gone) is reported and leaves the count
        server.store().remove(Store.key(ORG, AGENDA, "sessions/s2/questions"), "q1");
        // With q1 removed from the Store the vote fails; String.valueOf keeps the check from
        // failing on a null latest toast.
        card.findViewById(R.id.upvote).performClick();
        await("vote refused", 5000, () -> "Up Vote failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The failed vote leaves the count at 2.
        assertEquals("2", votes.getText().toString());
    }

    /** A6: a photo from the camera and a recording from the microphone become notes kept on the device; a cancelled photo leaves none. */
    @Test
    public void sessionNotesWithPhotoAndAudio() throws Exception {
        // Both permissions are granted up front so the camera and microphone buttons act without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // ShadowMediaPlayer needs media info for a source before it can prepare it; every source
        // here reports 1000 ms long with no preparation delay, which lets a recording's player
        // load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity modal = openFeature("Agenda");
        signIn(server, modal);
        row(list(modal, 2), "Opening keynote").performClick();
        Activity session = launch(nextStarted(2000));
        View page = session.getWindow().getDecorView();
        await("session detail", 5000, () -> { layOut(page); return withText(page, "Opening keynote") != null; });
        session.findViewById(R.id.notes_card).performClick();
        Intent notes = nextStarted(2000);
        Activity notebook = launch(notes);
        await("notes screen", 5000, () -> notebook.findViewById(R.id.camera) != null);
        idle(1000);

        // a photo the camera app gives up on leaves no note
        notebook.findViewById(R.id.camera).performClick();
        Intent cancelled = nextStarted(3000);
        // Returning RESULT_CANCELED with no data to the notes screen must add no row.
        shadowOf(notebook).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(0, list(notebook, 0).getChildCount());

        takePhotoAndRecording(notebook);

        // both are kept: the notes screen opened again lists them
        Activity again = launch(notes);
        await("notes again", 5000, () -> again.findViewById(R.id.camera) != null);
        assertEquals(2, list(again, 2).getChildCount());
    }

    /** E5: on an event's notes, too, a photo and a recording become notes. */
    @Test
    public void eventNotesWithPhotoAndAudio() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity modal = openFeature("EventCalendar");
        signIn(server, modal);
        row(list(modal, 3), "History of computing").performClick();
        Activity event = launch(nextStarted(2000));
        View page = event.getWindow().getDecorView();
        await("event detail", 5000, () -> { layOut(page); return withText(page, "History of computing") != null; });
        event.findViewById(R.id.notes_card).performClick();
        Activity notebook = launch(nextStarted(2000));
        await("notes screen", 5000, () -> notebook.findViewById(R.id.camera) != null);
        idle(1000);
        takePhotoAndRecording(notebook);
    }

    /** Takes a photo (the camera app writes where the intent says and answers OK with no data) and a recording on the notes screen; each shows as a note. */
    private static void takePhotoAndRecording(Activity notebook) throws Exception {
        notebook.findViewById(R.id.camera).performClick();
        // The camera click starts an image capture intent carrying the output Uri the photo is to
        // be written to.
        Intent capture = nextStarted(3000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera app: an 800 by 600 PNG is written to that Uri, so the picture exists
        // when the OK result, which carries no data, arrives.
        try (OutputStream out = notebook.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(notebook).receiveResult(capture, Activity.RESULT_OK, null);
        RecyclerView list = list(notebook, 1);
        // The photo note is the first row and shows its image view.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image).getVisibility());

        // the microphone records until "done", and the recording is a note with a player
        notebook.findViewById(R.id.mic).performClick();
        // Recording starts asynchronously, so the wait is for the recording panel to become
        // visible.
        await("recording", 5000, () -> notebook.findViewById(R.id.recording_container).getVisibility() == View.VISIBLE);
        notebook.findViewById(R.id.done_recording).performClick();
        list = list(notebook, 2);
        int players = 0;
        // Of the two rows, only the recording's shows a player, so the count must be 1.
        for (int i = 0; i < 2; i++) if (list.getChildAt(i).findViewById(R.id.audio_player_container).getVisibility() == View.VISIBLE) players++;
        assertEquals(1, players);
    }

    /** E2: an event's detail shows its place and speakers (a speaker opens a profile); its place gives directions. */
    @Test
    public void eventSpeakersPlaceAndDirections() throws Exception {
        Activity modal = openFeature("EventCalendar");
        RecyclerView events = list(modal, 3);
        row(events, "History of computing").performClick();
        Activity event = launch(nextStarted(2000));
        View page = event.getWindow().getDecorView();
        await("event detail", 5000, () -> { layOut(page); return withText(page, "History of computing") != null; });
        assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList("Hall B", "Ada Lovelace", "Chief Engineer")));
        // The speaker row starts the profile with the speaker passed in the user extra, which must
        // contain the surname.
        row(event.findViewById(R.id.speakers_list), "Ada Lovelace").performClick();
        Intent profile = nextStarted(2000);
        assertEquals(UserModalActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("user").contains("Lovelace"));

        // The location line of the event's row in the month list, not the detail, opens the place.
        row(events, "History of computing").findViewById(R.id.location_container).performClick();
        Intent location = nextStarted(2000);
        assertEquals(LocationModalActivity.class.getName(), location.getComponent().getClassName());
        Activity place = launch(location);
        View where = place.getWindow().getDecorView();
        await("place", 5000, () -> { layOut(where); return withText(where, "2 Side Street") != null; });
        assertNotNull(withText(where, "Hall B"));
        // Tapping the map asks for directions through an ACTION_VIEW intent.
        place.findViewById(R.id.map_container).performClick();
        Intent directions = nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The URL's daddr parameter gives the place as the destination.
        assertEquals("http://maps.google.com/maps?daddr=12.98,77.6", directions.getDataString());
    }
}
