/*
 * Drives the learning screens end to end against the test server: the learning module's lesson
 * list, one lesson's items, and the assessment and survey lists. Each test opens a feature's
 * modal, finds a list by its helper index, clicks a row by its text, and uses follow to pick up
 * the activity that the click started. The signed-out path checks that an assessment sends the
 * user to the email sign-in. The signed-in path checks that the stored result is kept under the
 * lesson's feature and that the lesson row changes its label. Labels are compared through the
 * app's localized strings, not literal text.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** Jobs LE1, AS1, SU1: lessons with their items, the assessment and survey lists, surveys searched by title. */
public class LearningTest extends ContentTest {

    @Test
    public void aLessonOpensItsPresentationAssessmentAndSurvey() throws Exception {
        Activity modal = openFeature("LearningModule");
        View root = modal.getWindow().getDecorView();
        RecyclerView lessons = listWith(root, 2);
        View first = rowWith(lessons, "Getting started");
        // The label comes from the string resources, so the test still holds if the wording
        // changes.
        text(first, strings("lesson.labels.in_progress"));
        first.performClick();
        FeatureItemModalActivity lesson = follow(FeatureItemModalActivity.class);
        RecyclerView items = listWith(lesson.getWindow().getDecorView(), 3);
        // The lesson must hold exactly three items: the presentation, the survey and the quiz used
        // below.
        assertEquals(3, items.getAdapter().getItemCount());

        // each item opens in the lesson's own feature: the presentation, then the survey
        rowWith(items, "Onboarding basics").performClick();
        FeatureItemModalActivity presentation = follow(FeatureItemModalActivity.class);
        // Each poll lays out the decor view again, because the presentation's content appears only
        // after loading; the wait ends once the text is on screen.
        waitFor("the presentation", () -> { layOut(presentation.getWindow().getDecorView()); return shows(presentation.getWindow().getDecorView(), "First steps in the company"); });
        // The click goes back to the lesson's items list, which the previous follow left in place.
        rowWith(items, "Event feedback").performClick();
        FeatureItemModalActivity survey = follow(FeatureItemModalActivity.class);
        waitFor("the survey", () -> { layOut(survey.getWindow().getDecorView()); return shows(survey.getWindow().getDecorView(), "Welcome to the survey"); });
        // signed out, the assessment asks for the sign-in first
        rowWith(items, "Product quiz").performClick();
        // Nothing is shown for the assessment; the only check is which activity is started next.
        assertEquals(io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity.class.getName(), nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void anAssessmentTakenInALessonIsStoredAndShowsCompleted() throws Exception {
        // Unlike the first test, the user is already signed in here, so the quiz opens instead of
        // the sign-in.
        Activity modal = openSignedIn("LearningModule");
        rowWith(listWith(modal.getWindow().getDecorView(), 2), "Getting started").performClick();
        RecyclerView items = listWith(follow(FeatureItemModalActivity.class).getWindow().getDecorView(), 3);
        rowWith(items, "Product quiz").performClick();
        View root = follow(FeatureItemModalActivity.class).getWindow().getDecorView();
        TakeTest.answerProductQuiz(root, "4");

        // the result is kept under the lesson's feature, and the lesson shows the quiz done
        String results = ORG + "/features/" + feature(21) + "/assessments/as1/assessment_results";
        // has is checked before collection, so the wait polls safely until the server has created
        // the collection.
        waitFor("the result", () -> server.store().has(results) && !server.store().collection(results).isEmpty());
        assertEquals("4", server.store().collection(results).values().iterator().next().getAsJsonObject("assessment_answers")
                .getAsJsonObject("as1q2").get("answer_text").getAsString());
        // The same items list is reused, so this shows that the row updates after submission
        // without reopening the lesson.
        text(rowWith(items, "Product quiz"), strings("lesson.labels.completed"));
    }

    @Test
    public void assessmentsAndSurveysAreListed() throws Exception {
        Activity assessments = openFeature("Assessments");
        RecyclerView list = listWith(assessments.getWindow().getDecorView(), 2);
        text(list, "Product quiz");
        text(list, "Safety quiz");
        Activity surveys = openFeature("Surveys");
        list = listWith(surveys.getWindow().getDecorView(), 2);
        text(list, "Event feedback");
        text(list, "Food survey");
        // Searching "food" is expected to leave only "Food survey" of the two titles above.
        search(surveys.getWindow().getDecorView(), "food");
        // Gives the filter time to update the adapter before the count is read.
        idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Reads the text for a key through LocalizedStringProvider at the app's default level, in the
     * language that tests expect the UI to show.
     */
    static String strings(String key) {
        return new LocalizedStringProvider(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel()).getString(key);
    }
}
