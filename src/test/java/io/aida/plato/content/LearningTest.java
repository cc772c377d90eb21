package io.aida.plato.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;

/** Jobs LE1, AS1, SU1: lessons with their items, the assessment and survey lists. */
public class LearningTest extends ContentTest {

    @Test
    public void aLessonOpensItsPresentationAssessmentAndSurvey() throws Exception {
        Activity modal = openFeature("LearningModule");
        View root = modal.getWindow().getDecorView();
        RecyclerView lessons = listWith(root, 2);
        text(root, "Getting started");
        row(lessons, 0).performClick();
        FeatureItemModalActivity lesson = follow(FeatureItemModalActivity.class);
        RecyclerView items = listWith(lesson.getWindow().getDecorView(), 3);
        assertEquals(3, items.getAdapter().getItemCount());
        text(items, "Product quiz");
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
    }
}
