/*
 * Takes an assessment and a survey through their question pages and checks the result that each
 * posts to the server. The shared steps wait for each question to render, scope the lookups to
 * that question's page in the pager, move on with the next button, and confirm submission in the
 * final dialog. The assessment is taken signed in and its result must carry the user id and an end
 * time. The survey is taken signed out; its "No" answer makes it skip a question, which must then
 * be absent from the stored answers. answerProductQuiz is also used by LearningTest to take the
 * same quiz inside a lesson.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** Jobs AS2 and SU2: taking an assessment and a survey to their results on the server. */
public class TakeTest extends ContentTest {

    @Test
    public void anAssessmentIsAnsweredAndItsResultPosted() throws Exception {
        Activity modal = openFeature("Assessments");
        // Signing in after opening the list is enough, because the result must carry user id "1".
        signIn();
        RecyclerView list = listWith(modal.getWindow().getDecorView(), 2);
        rowWith(list, "Product quiz").performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        View root = item.getWindow().getDecorView();
        answerProductQuiz(root, "4");

        // Feature 16 is the Assessments feature; inside a lesson the same quiz is stored under
        // feature 21.
        String results = ORG + "/features/" + feature(16) + "/assessments/as1/assessment_results";
        waitFor("the result", () -> server.store().has(results) && !server.store().collection(results).isEmpty());
        JsonObject result = server.store().collection(results).values().iterator().next();
        assertEquals("1", result.get("user_id").getAsString());
        // A positive end_time shows that the submission recorded when the assessment ended.
        assertTrue("ended", result.get("end_time").getAsLong() > 0);
        JsonObject answers = result.getAsJsonObject("assessment_answers");
        // The chosen option is stored by its id ("as1q1a" for "Paris"), not by its text.
        assertEquals("as1q1a", answers.getAsJsonObject("as1q1").getAsJsonArray("options").get(0).getAsString());
        assertEquals("4", answers.getAsJsonObject("as1q2").get("answer_text").getAsString());
    }

    @Test
    public void anAnonymousSurveyBranchesOnTheAnswerAndPostsItsResult() throws Exception {
        Activity modal = openFeature("Surveys");
        RecyclerView list = listWith(modal.getWindow().getDecorView(), 2);
        rowWith(list, "Event feedback").performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        View root = item.getWindow().getDecorView();
        // The survey opens on a start page; the questions appear only after start is pressed.
        waitFor("the start page", () -> { layOut(root); return shows(root, "Welcome to the survey"); });
        root.findViewById(R.id.start_button).performClick();
        idle(300);
        layOut(root);

        // "No" skips the workshop question
        RecyclerView options = listWith(page(root, "Did you attend the workshops?"), 2);
        rowWith(options, "No").performClick();
        idle(300);
        // After "No", next is expected to skip question su1q2 and go straight to "Anything else?".
        root.findViewById(R.id.next_container).performClick();
        waitFor("the last question", () -> { layOut(root); return shows(root, "Anything else?"); });
        ((EditText) page(root, "Anything else?").findViewById(R.id.answer_edit)).setText("Great event");
        root.findViewById(R.id.next_container).performClick();
        idle(300);
        // Submitting asks for confirmation; the survey posts only after the positive button.
        confirm();
        waitFor("the end page", () -> { layOut(root); return shows(root, "Thank you"); });

        String results = ORG + "/features/" + feature(17) + "/surveys/su1/survey_results";
        waitFor("the result", () -> server.store().has(results) && !server.store().collection(results).isEmpty());
        JsonObject answers = server.store().collection(results).values().iterator().next().getAsJsonObject("survey_answers");
        // "No" is expected to be option su1q1b.
        assertEquals("su1q1b", answers.getAsJsonObject("su1q1").getAsJsonArray("options").get(0).getAsString());
        assertEquals("Great event", answers.getAsJsonObject("su1q3").get("answer_text").getAsString());
        // The skipped question must leave no key at all, not an empty answer.
        assertTrue("the skipped question has no answer", !answers.has("su1q2"));
    }

    /** Answers the product quiz, "Paris" and then the given sum, and confirms its submission. */
    static void answerProductQuiz(View root, String sum) throws Exception {
        // Questions appear one page at a time, so each step waits for its text before acting.
        waitFor("the first question", () -> { layOut(root); return shows(root, "Capital of France?"); });
        // The options list is searched within the question's page, so rows of other pages cannot
        // match.
        rowWith(listWith(page(root, "Capital of France?"), 2), "Paris").performClick();
        // Lets the selection register before next is pressed.
        idle(300);
        root.findViewById(R.id.next_container).performClick();
        waitFor("the second question", () -> { layOut(root); return shows(root, "2 + 2?"); });
        ((EditText) page(root, "2 + 2?").findViewById(R.id.answer_edit)).setText(sum);
        root.findViewById(R.id.next_container).performClick();
        idle(300);
        // The last next opens the submit dialog, which has to be confirmed.
        confirm();
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() throws Exception {
        // Waits until the latest dialog exists and is showing, because it appears after the next
        // click is handled.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmation's work time to start before the caller checks the outcome.
        idle(500);
    }

    /** The question page (a fragment's view in the pager) that shows the question text. */
    static View page(View root, String question) {
        // text returns the view that shows the question.
        View text = text(root, question);
        View page = text;
        while (page.getParent() instanceof View && !(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = (View) page.getParent();
        return page;
    }
}
