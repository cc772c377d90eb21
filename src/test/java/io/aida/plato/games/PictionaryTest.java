package io.aida.plato.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.pictionary.PictionaryGameModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** PI1, PI2: the game home signs in to the game backend; a new game is set up and created on the server. */
public class PictionaryTest extends GameTest {
    private static final String FEATURE = "f0000026-0000-4000-8000-000000000026";

    @Test
    public void homeSignsInAndANewGameIsCreatedWithTheChosenSettings() throws Exception {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).signOut();
        Activity home = openSignedIn("Pictionary");
        for (long end = System.currentTimeMillis() + 10000; FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser() == null && System.currentTimeMillis() < end; ) idle(100);
        assertEquals("1", FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser().getUid());

        home.findViewById(R.id.new_game).performClick();
        PictionaryGameModalActivity game = follow(PictionaryGameModalActivity.class);
        idle(1500);
        TextView wordSet = game.findViewById(R.id.wordset_count);
        assertEquals("Animals", wordSet.getText().toString());
        game.findViewById(R.id.plus_wordset).performClick();
        game.findViewById(R.id.plus_players).performClick();
        game.findViewById(R.id.plus_rounds).performClick();
        assertEquals("Fruit", wordSet.getText().toString());
        game.findViewById(R.id.create_game).performClick();
        String key = Store.key(ORG, FEATURE, "pictionaries");
        for (long end = System.currentTimeMillis() + 10000; !server.store().has(key) && System.currentTimeMillis() < end; ) idle(100);
        JsonObject created = server.store().collection(key).values().iterator().next();
        assertEquals(5, created.get("number_of_players").getAsInt());
        assertEquals(2, created.get("number_of_turns").getAsInt());
        assertEquals("ws2", created.get("word_set_id").getAsString());
        assertEquals("1", created.getAsJsonObject("creator").get("id").getAsString());
    }

    @Test
    public void aRefusedGameTokenShowsTheFailureAndLeavesTheUserSignedOut() throws Exception {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).signOut();
        signIn("1");
        // the server no longer knows the session's token: fb_token is refused
        server.store().get(Store.key(ORG, "", "users"), "1").addProperty("authentication_token", "changed");
        openFeature("Pictionary");
        idle(1000);
        assertNull(FirebaseAuth.getInstance(FirebaseApp.getInstance("nunify-fb")).getCurrentUser());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }
}
