package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;

/** Jobs PO1-PO3: the poll list, voting, creating a poll. */
public class PollsTest extends ContentTest {

    @Test
    public void thePublishedPollsAreListedAndAVoteIsCounted() throws Exception {
        Activity modal = openFeature("Polls");
        signIn();
        View root = modal.getWindow().getDecorView();
        RecyclerView polls = listWith(root, 2);
        assertEquals(2, polls.getAdapter().getItemCount());
        text(root, "Which track do you prefer?");
        assertFalse(shows(root, "Draft: lunch options?"));

        row(polls, 0).performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        RecyclerView options = listWith(item.getWindow().getDecorView(), 2);
        text(options, "Mobile");
        row(options, 1).performClick();
        String answers = ORG + "/features/" + feature(8) + "/polls/p1/poll_answers";
        waitFor("the vote", () -> server.store().has(answers) && server.store().collection(answers).size() == 1);
        assertEquals(2, pollOption("p1", 1));
    }

    private static int pollOption(String poll, int index) {
        return stored("features/" + feature(8) + "/polls", poll).getAsJsonArray("poll_options").get(index).getAsJsonObject().get("votes").getAsInt();
    }
}
