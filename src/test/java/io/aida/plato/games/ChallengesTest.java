package io.aida.plato.games;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.aida.plato.activities.challenges.ChallengeModalActivity;
import io.aida.plato.activities.challenges.ChallengeTaskModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

public class ChallengesTest extends GameTest {

    @Test
    public void listsChallengesAndOpensTheFirstTask() throws Exception {
        Activity feature = openSignedIn("Challenges");
        RecyclerView list = feature.findViewById(R.id.list);
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChallengeModalActivity challenge = follow(ChallengeModalActivity.class);
        idle(1000);
        RecyclerView tasks = challenge.findViewById(R.id.list);
        layOut(tasks);
        assertEquals(5, tasks.getAdapter().getItemCount());
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChallengeTaskModalActivity task = follow(ChallengeTaskModalActivity.class);
        idle(1000);
    }
}
