/*
 * Checks the rules that polls, surveys and assessments depend on, comparing what the screen shows
 * with the stub server's store. The ContentTest helpers open each feature with the seed user
 * signed in, find lists and rows, and wait on conditions. The tests change or read store records
 * directly: they close a poll after the app has loaded it, count stored polls around a refused
 * submission, and read the survey result the app posts. Expected messages come from strings() in
 * the default level's language, except the literal poll-question message.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.polls.NewPollModalActivity;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** The rules the poll and survey jobs rest on: refused votes, an empty question, a mandatory answer, signed-in surveys, an assessment's score. */
public class ContentRulesTest extends ContentTest {

    @Test
    public void aVoteTheServerRefusesShowsAnErrorAndAPollNeedsAQuestion() throws Exception {
        // Set before openSignedIn, so the session fetched at sign-in already carries the admin
        // flag.
        server.store().get(ORG + "/users", "1").addProperty("is_admin", true);
        Activity modal = openSignedIn("Polls");
        RecyclerView polls = listWith(modal.getWindow().getDecorView(), 2);
        // the poll closes on the server after the app has loaded it
        stored("features/" + feature(8) + "/polls", "p2").addProperty("is_closed", true);
        rowWith(polls, "Was the venue easy to find?").performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        RecyclerView options = listWith(item.getWindow().getDecorView(), 2);
        // Votes for the first option, which the server refuses because the poll is now closed.
        row(options, 0).performClick();
        String error = strings("poll_answer.message.error");
        waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The first option's stored votes are still 5, so the refused vote changed nothing.
        assertEquals(5, stored("features/" + feature(8) + "/polls", "p2").getAsJsonArray("poll_options").get(0).getAsJsonObject().get("votes").getAsInt());

        // a new poll without its question is not sent
        modal.findViewById(R.id.new_poll).performClick();
        NewPollModalActivity create = follow(NewPollModalActivity.class);
        View form = create.getWindow().getDecorView();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        // The field list is rebuilt on every pass because the form's EditTexts appear only as it
        // lays out. Index 0 is the question, left empty, and 1 and 2 are the options.
        waitFor("the form", () -> { layOut(form); fields.clear(); PollsTest.edits(form, fields); return fields.size() >= 3; });
        fields.get(1).setText("Yes");
        fields.get(2).setText("No");
        // The count is taken before submitting so the same collection can be compared afterwards.
        int before = server.store().collection(ORG + "/features/" + feature(8) + "/polls").size();
        form.findViewById(R.id.request).performClick();
        idle(1000);
        assertEquals("Question is mandatory", ShadowToast.getTextOfLatestToast());
        // The form stays open after the refusal, so the user can add the question.
        assertFalse(create.isFinishing());
        assertEquals(before, server.store().collection(ORG + "/features/" + feature(8) + "/polls").size());
    }

    @Test
    public void aMandatoryQuestionMustBeAnsweredAndASignedInSurveyIsPostedAsTheUsers() throws Exception {
        Activity modal = openSignedIn("Surveys");
        RecyclerView surveys = listWith(modal.getWindow().getDecorView(), 2);
        rowWith(surveys, "Food survey").performClick();
        FeatureItemModalActivity item = follow(FeatureItemModalActivity.class);
        View root = item.getWindow().getDecorView();
        waitFor("the question", () -> { layOut(root); return shows(root, "Rate the lunch"); });
        // Pressing next with no option chosen must raise the mandatory-answer toast.
        root.findViewById(R.id.next_container).performClick();
        idle(300);
        assertEquals(strings("survey.message.mandatory"), ShadowToast.getTextOfLatestToast());

        // The options list is looked for only inside the page showing this question, so no other
        // list in the window can match.
        RecyclerView options = listWith(TakeTest.page(root, "Rate the lunch"), 2);
        row(options, 0).performClick();
        idle(300);
        root.findViewById(R.id.next_container).performClick();
        idle(300);
        TakeTest.confirm();
        String results = ORG + "/features/" + feature(17) + "/surveys/su2/survey_results";
        // has() is checked first because the results collection exists only once the app has
        // posted to it.
        waitFor("the result", () -> server.store().has(results) && !server.store().collection(results).isEmpty());
        JsonObject result = server.store().collection(results).values().iterator().next();
        // User id "1" is the seed user, so the survey went to the server under the signed-in user.
        assertEquals("1", result.get("user_id").getAsString());
        // Answers are keyed by question id, and each holds an options array of the chosen option
        // ids.
        assertEquals("su2q1a", result.getAsJsonObject("survey_answers").getAsJsonObject("su2q1").getAsJsonArray("options").get(0).getAsString());
    }

    @Test
    public void aTypedAnswerScoresOnlyWhenItIsTheCorrectOption() throws Exception {
        Activity modal = openSignedIn("Assessments");
        RecyclerView list = listWith(modal.getWindow().getDecorView(), 2);
        rowWith(list, "Product quiz").performClick();
        View root = follow(FeatureItemModalActivity.class).getWindow().getDecorView();
        // "5" is one of the question's options, but not its correct one
        TakeTest.answerProductQuiz(root, "5");
        // The row should read the score label plus 1/2, showing that the typed "5" earned no mark.
        String score = strings("assessments.labels.score") + " 1/2";
        // The list is laid out on every pass so the assessment's row is rebound with its updated
        // score.
        waitFor("the score", () -> { layOut(list); return shows(rowWith(list, "Product quiz"), score); });
    }

    /**
     * Builds a provider for the default level on each call, so texts match the app's language.
     */
    private static String strings(String key) {
        return new LocalizedStringProvider(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel()).getString(key);
    }
}
