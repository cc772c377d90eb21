/*
 * Exercises the Pictionary feature across the app, the stub REST server and two named Firebase
 * apps. The game home signs in to the game backend's auth, new games are stored on the server, and
 * published games are joined from the listing. A full turn of drawing and guessing is played. The
 * other player's moves are POSTs to the server made as the creator, user 1102, through asCreator.
 * Drawings travel through the game's Realtime Database reference, where GameTest's publisher also
 * puts the games that publishGames hands it.
 */
package io.aida.plato.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;

import io.aida.plato.activities.pictionary.PictionaryGameListingModalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.pictionary.PictionaryGameModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** PI1–PI4: the game home signs in to the game backend; a new game is created; a waiting game is joined and started; a turn is played. */
public class PictionaryTest extends GameTest {
    /**
     * Pictionary feature id; with ORG it forms both the store key of the games and the database
     * path.
     */
    private static final String FEATURE = "f0000026-0000-4000-8000-000000000026";

    @Test
    public void homeSignsInAndANewGameIsCreatedWithTheChosenSettings() throws Exception {
        // Signed out first, so the uid check below shows that opening the feature signed in again
        // as user 1.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).signOut();
        Activity home = openSignedIn("Pictionary");
        for (long end = System.currentTimeMillis() + 10000; FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser() == null && System.currentTimeMillis() < end; ) idle(100);
        assertEquals("1", FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser().getUid());

        home.findViewById(R.id.new_game).performClick();
        PictionaryGameModalActivity game = follow(PictionaryGameModalActivity.class);
        idle(1500);
        TextView wordSet = game.findViewById(R.id.wordset_count);
        // The word set starts at Animals; one plus press moves it to Fruit, stored as ws2.
        assertEquals("Animals", wordSet.getText().toString());
        game.findViewById(R.id.plus_wordset).performClick();
        game.findViewById(R.id.plus_players).performClick();
        game.findViewById(R.id.plus_rounds).performClick();
        assertEquals("Fruit", wordSet.getText().toString());
        game.findViewById(R.id.create_game).performClick();
        String key = Store.key(ORG, FEATURE, "pictionaries");
        // Waits for a third stored game; the store's collection keeps insertion order, so index 2
        // is the one just created.
        for (long end = System.currentTimeMillis() + 10000; server.store().collection(key).size() < 3 && System.currentTimeMillis() < end; ) idle(100);
        JsonObject created = new java.util.ArrayList<>(server.store().collection(key).values()).get(2);
        assertEquals(5, created.get("number_of_players").getAsInt());
        // One press each on the players and rounds steppers is stored as 5 players and 2 turns.
        assertEquals(2, created.get("number_of_turns").getAsInt());
        assertEquals("ws2", created.get("word_set_id").getAsString());
        assertEquals("1", created.getAsJsonObject("creator").get("id").getAsString());
    }

    @Test
    public void joinsAWaitingGameSharesItsCodeAndPlaysOnceTheCreatorStarts() throws Exception {
        Activity home = openSignedIn("Pictionary");
        // The games reach the game database only when published; the listing reads them from there
        // and shows two.
        publishGames(FEATURE);
        home.findViewById(R.id.join_game).performClick();
        Activity listing = follow(PictionaryGameListingModalActivity.class);
        idle(1500);
        RecyclerView list = listing.findViewById(R.id.list);
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PictionaryGameModalActivity game = follow(PictionaryGameModalActivity.class);
        idle(1500);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_lobby_container).getVisibility());
        Button share = game.findViewById(R.id.game_code_share);
        // The button text ends with game g1's code, and sharing sends exactly that code as plain
        // text.
        assertTrue(share.getText().toString(), share.getText().toString().endsWith("482913"));
        share.performClick();
        Intent shared = nextStarted(1000);
        assertEquals("482913", shared.getStringExtra(Intent.EXTRA_TEXT));

        Button start = game.findViewById(R.id.start_game);
        start.performClick(); // "join" for a player who did not create the game
        JsonObject stored = server.store().get(Store.key(ORG, FEATURE, "pictionaries"), "g1");
        // The stored JsonObject is the server's own record, so polling it sees this user added to
        // players.
        for (long end = System.currentTimeMillis() + 10000; stored.getAsJsonArray("players").size() < 2 && System.currentTimeMillis() < end; ) idle(100);
        idle(500);
        assertEquals(2, stored.getAsJsonArray("players").size());
        // After joining, the button stays disabled until the creator starts the game.
        assertFalse(start.isEnabled());

        // the creator starts the game from their own device
        HttpURLConnection creator = (HttpURLConnection) new URL(server.baseUrl() + "/platforms/1/domains/1/organisations/" + ORG
                + "/features/" + FEATURE + "/pictionaries/g1/start.json").openConnection();
        // The token header identifies user 1102, so the server treats this start as the creator's.
        creator.setRequestMethod("POST");
        creator.setRequestProperty("Authorization", "Token token=\"U:1102:seed-token-1102\"");
        assertEquals(200, creator.getResponseCode());
        idle(1000);
        // The start reaches this device, which switches from the lobby to the play view.
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_play_container).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.game_lobby_container).getVisibility());
    }

    @Test
    public void aTurnIsPlayedARightGuessScoresAndTheNextPlayerDraws() throws Exception {
        Activity home = openSignedIn("Pictionary");
        publishGames(FEATURE);
        home.findViewById(R.id.join_game).performClick();
        Activity listing = follow(PictionaryGameListingModalActivity.class);
        idle(1500);
        RecyclerView list = listing.findViewById(R.id.list);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PictionaryGameModalActivity game = follow(PictionaryGameModalActivity.class);
        idle(1500);
        game.findViewById(R.id.start_game).performClick();
        JsonObject stored = server.store().get(Store.key(ORG, FEATURE, "pictionaries"), "g1");
        for (long end = System.currentTimeMillis() + 10000; stored.getAsJsonArray("players").size() < 2 && System.currentTimeMillis() < end; ) idle(100);

        // the creator, on their own device, starts the game and then their turn to draw
        assertEquals(200, asCreator("g1/start"));
        idle(1000);
        Button accept = game.findViewById(R.id.game_play_accept_clue);
        // Before the creator's clue begins, the accept button names the drawer, "Second".
        assertEquals("Waiting for Second", accept.getText().toString());
        assertEquals(200, asCreator("g1/pictionary_clues/g1-c1/start"));
        idle(1000);
        assertEquals("Second Is drawing", ((TextView) game.findViewById(R.id.game_play_current_player_status)).getText().toString());
        // The regex accepts 100 to 129 seconds, for example "120 Seconds".
        assertTrue(((TextView) game.findViewById(R.id.game_play_time_elapsed)).getText().toString().matches("1[012]\\d Seconds"));
        // their drawing reaches this player through the game's database
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("drawing-app"), "https://drawing-game.example/")
                .getReference(ORG + "/" + FEATURE + "/pictionaries/g1/image").setValue(Base64.encodeToString(picture(), Base64.DEFAULT));
        // A Base64 PNG written at the game's image path shows up on this device's display pad.
        idle(500);
        assertNotNull(((ImageView) game.findViewById(R.id.game_play_display_pad)).getDrawable());

        EditText guess = game.findViewById(R.id.game_play_guess_box);
        guess.setText("owl");
        idle(1500);
        // A wrong guess is toasted, clears the box and keeps it enabled for another try.
        assertEquals("Guess wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("", guess.getText().toString());
        assertTrue(guess.isEnabled());
        guess.setText("cat");
        idle(1500);
        assertEquals("Guess correct", ShadowToast.getTextOfLatestToast());
        RecyclerView guesses = game.findViewById(R.id.game_play_guesses_list);
        layOut(guesses);
        assertEquals("Test Guessed correctly", ((TextView) guesses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.game_play_guess_text)).getText().toString());
        // the round is over: this player draws next
        assertEquals(10, stored.getAsJsonArray("players").get(1).getAsJsonObject().get("total_score").getAsInt());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_play_scorecard).getVisibility());
        assertTrue(accept.isEnabled());
        assertEquals("Your turn", ((TextView) game.findViewById(R.id.game_play_scorecard_your_turn)).getText().toString());

        // this player starts their turn and draws: the drawing goes to the game's database for the others
        accept.performClick();
        idle(1000);
        // Accepting starts this player's clue; the stored clue status becomes 1.
        assertEquals(1, stored.getAsJsonObject("clue").get("status").getAsInt());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_play_drawing_pad).getVisibility());
        Object[] drawing = new Object[1];
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("drawing-app"), "https://drawing-game.example/")
                .getReference(ORG + "/" + FEATURE + "/pictionaries/g1/image").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) { drawing[0] = snapshot.getValue(); }
                    @Override public void onCancelled(DatabaseError error) { }
                });
        // One read of the game's image path; the 300 ms idle lets the listener fire before the
        // check.
        idle(300);
        assertNotNull(drawing[0]);
    }

    /** A request of the game's creator (user 1102) from their own device. */
    private static int asCreator(String path) throws Exception {
        // POSTs to the feature's pictionaries route with the creator's token and returns the HTTP
        // status; for example, "g1/start" hits pictionaries/g1/start.json.
        HttpURLConnection creator = (HttpURLConnection) new URL(server.baseUrl() + "/platforms/1/domains/1/organisations/" + ORG
                + "/features/" + FEATURE + "/pictionaries/" + path + ".json").openConnection();
        creator.setRequestMethod("POST");
        creator.setRequestProperty("Authorization", "Token token=\"U:1102:seed-token-1102\"");
        return creator.getResponseCode();
    }

    @Test
    public void aRefusedGameTokenShowsTheFailureAndLeavesTheUserSignedOut() throws Exception {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).signOut();
        signIn("1");
        // the server no longer knows the session's token: fb_token is refused
        server.store().get(Store.key(ORG, "", "users"), "1").addProperty("authentication_token", "changed");
        // The session still holds the old token, so opening the feature fails its game-token
        // request.
        openFeature("Pictionary");
        idle(1000);
        // No user is signed in to the game backend, and a toast reports the failure.
        assertNull(FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }
}
