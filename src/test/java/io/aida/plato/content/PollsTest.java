/*
 * Covers polls in two roles, a signed-in voter and an admin. The voter sees only published polls,
 * opens one, and taps an option twice; the server must record a single answer and the stored vote
 * count must rise. The admin, flagged in the server store before signing in, creates a poll
 * through the new-poll form and finds it stored with its options in order. The admin then opens
 * the drafts screen for the polls feature and publishes the only draft from its card. Visible text
 * fields are found with a recursive view walk, because the form builds its fields at runtime.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.admin.AdminPollsModalActivity;
import io.aida.plato.activities.polls.NewPollModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.IntentBuilder;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;

/** Jobs PO1-PO3: the poll list, voting, creating a poll. */
public class PollsTest extends ContentTest {

    @Test
    public void thePublishedPollsAreListedAndAVoteIsCounted() throws Exception {
        Activity modal = openFeature("Polls");
        // Signing in after the modal is open is enough for the vote that follows.
        signIn();
        View root = modal.getWindow().getDecorView();
        RecyclerView polls = listWith(root, 2);
        // Two published polls are listed; the draft poll must not be among them.
        assertEquals(2, polls.getAdapter().getItemCount());
        text(root, "Which track do you prefer?");
        assertFalse(shows(root, "Draft: lunch options?"));

        rowWith(polls, "Which track do you prefer?").performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        RecyclerView options = listWith(item.getWindow().getDecorView(), 2);
        text(options, "Mobile");
        // a second tap before the answer returns sends nothing more
        View web = rowWith(options, "Web");
        // Both taps happen before the looper runs, so the second one lands while the first request
        // is still pending.
        web.performClick();
        web.performClick();
        String answers = ORG + "/features/" + feature(8) + "/polls/p1/poll_answers";
        // Waits for the first answer to appear, then idles a further second so that a late
        // duplicate post would also have been stored.
        waitFor("the vote", () -> server.store().has(answers) && server.store().collection(answers).size() == 1);
        idle(1000);
        assertEquals(1, server.store().collection(answers).size());
        // Reads the stored vote count of the option at index 1 of poll p1 and expects it to be 2.
        assertEquals(2, pollOption("p1", 1));
    }

    @Test
    public void anAdminCreatesAPollAndPublishesADraft() throws Exception {
        // The admin flag is set in the server's user record before sign-in, so the app reads it
        // when the user is fetched and shows the new-poll button.
        server.store().get(ORG + "/users", "1").addProperty("is_admin", true);
        Activity modal = openSignedIn("Polls");
        View fab = modal.findViewById(R.id.new_poll);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        NewPollModalActivity create = follow(NewPollModalActivity.class);
        View form = create.getWindow().getDecorView();
        List<EditText> fields = new ArrayList<>();
        // Each poll clears the list and walks the form again, so fields are not collected twice;
        // the question plus two options needs at least three visible fields.
        waitFor("the form", () -> { layOut(form); fields.clear(); edits(form, fields); return fields.size() >= 3; });
        fields.get(0).setText("Best session so far?");
        fields.get(1).setText("Keynote");
        fields.get(2).setText("Panel");
        form.findViewById(R.id.request).performClick();
        // The form activity finishing is the signal that the create request returned.
        waitFor("the new poll", create::isFinishing);
        JsonObject created = null;
        // The new poll is matched by its question; if several matched, the last one seen would
        // win.
        for (JsonObject poll : server.store().collection(ORG + "/features/" + feature(8) + "/polls").values())
            if (poll.get("question").getAsString().equals("Best session so far?")) created = poll;
        assertNotNull(created);
        // Options keep their entry order: the second field typed, "Panel", is option 1.
        assertEquals("Panel", created.getAsJsonArray("poll_options").get(1).getAsJsonObject().get("option").getAsString());

        // the admin's drafts: only the unpublished poll, published from its card
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminPollsModalActivity.class);
        // The level and the polls feature id go on the same intent that is launched next.
        new IntentBuilder(intent).withLevel(AppConfig.INSTANCE.getDefaultLevel()).putExtra("feature_id", feature(8)).build();
        Activity admin = launch(intent);
        RecyclerView drafts = listWith(admin.getWindow().getDecorView(), 1);
        assertEquals(1, drafts.getAdapter().getItemCount());
        // The single draft is at row 0; its publish button acts on that card directly.
        row(drafts, 0).findViewById(R.id.publish_button).performClick();
        // p3 is expected to be the draft's id; the wait ends when the server marks it published.
        waitFor("the publish", () -> stored("features/" + feature(8) + "/polls", "p3").get("is_published").getAsBoolean());
    }

    /**
     * Walks the tree depth-first and collects the EditTexts that are shown, in layout order;
     * hidden fields are skipped so the indexes match the visible form.
     */
    static void edits(View v, List<EditText> out) {
        if (v instanceof EditText && v.isShown()) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Reads the stored vote count of one option of a poll in the polls feature (8) from the server
     * store.
     */
    private static int pollOption(String poll, int index) {
        return stored("features/" + feature(8) + "/polls", poll).getAsJsonArray("poll_options").get(index).getAsJsonObject().get("votes").getAsInt();
    }
}
