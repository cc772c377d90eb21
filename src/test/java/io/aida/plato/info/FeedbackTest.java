/*
 * Covers the feedback feature: the list of cycles with scores, one cycle's detail, its providers
 * and one provider's responses, and the self-assessment offer on an open cycle. Each screen is
 * reached by tapping a row or button and launching the activity the app started, after checking
 * its class. The second test confirms a dialog and checks that the app opens a web page carrying
 * the cycle id and the signed-in user's id.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.activities.feedback.feedback_cycles.FeedbackCycleModalActivity;
import io.aida.plato.activities.feedback.feedback_providers.FeedbackProviderResponsesModalActivity;
import io.aida.plato.activities.feedback.feedback_providers.FeedbackProvidersModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** FB1 and FB2: the published feedback cycles with my scores, one cycle's scores, its providers' responses, and the self-assessment. */
public class FeedbackTest extends InfoAppTest {

    @Test
    public void cyclesShowMyScoresAndOneCycleShowsItsProvidersResponses() throws Exception {
        Activity cycles = openSignedIn("Feedback");
        // Waits on a score, then expects all three cycles and their scores in the same snapshot.
        List<String> shown = waitForText(cycles, "4.2", 3000);
        assertTrue(shown.toString(), shown.containsAll(List.of("Q4 2026 review", "Q3 2026 review", "Peer check-in", "4.2", "3.8", "3.7")));

        tapText(cycles, "Q4 2026 review");
        Activity cycle = launch(started(FeedbackCycleModalActivity.class));
        idle(1500);
        // The cycle's own score matches the 4.2 on its row; the self score is 3.8.
        assertEquals("4.2", ((TextView) cycle.findViewById(R.id.overall_my_score)).getText().toString());
        assertEquals("3.8", ((TextView) cycle.findViewById(R.id.overall_self_score)).getText().toString());
        assertTrue(texts(cycle).toString(), texts(cycle).containsAll(List.of("Communication", "Delivery")));
        // This cycle offers responses and hides self_assess, the reverse of the open cycle in the
        // second test.
        assertEquals(View.GONE, cycle.findViewById(R.id.self_assess).getVisibility());

        cycle.findViewById(R.id.view_responses).performClick();
        Activity providers = launch(started(FeedbackProvidersModalActivity.class));
        shown = waitForText(providers, "4.5", 3000);
        assertTrue(shown.toString(), shown.containsAll(List.of("4.5", "3.9")));
        // Tapping a provider's score opens that provider's responses.
        tapText(providers, "4.5");
        Activity responses = launch(started(FeedbackProviderResponsesModalActivity.class));
        shown = waitForText(responses, "Always", 3000);
        assertTrue(shown.toString(), shown.containsAll(List.of("Communication", "Explains clearly", "Always")));
    }

    @Test
    public void anOpenCycleWithoutMySelfAssessmentOffersItAfterAConfirm() throws Exception {
        Activity cycles = openSignedIn("Feedback");
        waitForText(cycles, "Peer check-in", 3000);
        tapText(cycles, "Peer check-in");
        Activity cycle = launch(started(FeedbackCycleModalActivity.class));
        idle(1500);
        assertEquals(View.GONE, cycle.findViewById(R.id.view_responses).getVisibility());
        cycle.findViewById(R.id.self_assess).performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the positive button of the latest dialog confirms, the app starts a VIEW intent for
        // a web page.
        Intent page = nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL carries the cycle id fc-3 and self_id 1, the signed-in user.
        assertEquals("https://feedback.example/feedback-cycle?feedback_cycle_id=fc-3&self_id=1", page.getDataString());
    }
}
