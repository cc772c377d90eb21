/*
 * Pages through an assessment's questions, one fragment per page. The constructor first asks
 * AssessmentResultRepository for a stored list of question ids. If that list is empty, it picks
 * pageCount ids, after an in-place shuffle when jumbling is on, and saves them so later adapters
 * reuse the same set. getItem builds each page's fragment from those ids and records it so
 * getFragment can return it later.
 */
package io.aida.plato.assessment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.Level;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.AssessmentQuestionList;
import io.aida.plato.models.SurveyQuestionList;
import io.aida.plato.repository2.AssessmentResultRepository;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

public final class AssessmentPagerAdapter extends FragmentStatePagerAdapter {
    private final Level level;
    private final String featureId;
    private final Assessment assessment;
    private final ArrayList<AssessmentQuestionFragment> fragments;
    private SurveyQuestionList questions;
    private final AssessmentResultRepository loader;
    private AssessmentQuestionList questionIds;
    /**
     * Taken from getQuestionCount, this is both the number of pages and the number of ids picked;
     * getItem reads questionIds at every position below it.
     */
    private final int pageCount;

    public AssessmentPagerAdapter(FragmentManager fm, Level level, Context context, String featureId, Assessment assessment) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(assessment, "assessment");
        this.level = level;
        this.featureId = featureId;
        this.assessment = assessment;
        this.fragments = new ArrayList<>();
        this.questions = this.assessment.getQuestions();
        AssessmentResultRepository resultRepository = new AssessmentResultRepository(context, this.featureId, this.level, this.assessment.getIdentity());
        this.loader = resultRepository;
        // A stored list wins: the shuffle and pick below run only when nothing was saved for this
        // assessment yet.
        this.questionIds = this.loader.getFromRepository();
        this.pageCount = this.assessment.getQuestionCount();
        ArrayList storedIds = this.questionIds;
        Intrinsics.checkNotNull(storedIds);
        // No stored question set yet: pick one (shuffled if the assessment asks for it) and save it.
        if (storedIds.isEmpty()) {
            SurveyQuestionList questionList;
            // The shuffle reorders the question list in place before picking, so the picked ids
            // follow the shuffled order.
            if (this.assessment.getJumbleQuestions()) {
                questionList = this.questions;
                questionList = this.shuffle(questionList);
                this.questions = questionList;
            }

            questionList = this.questions;
            Intrinsics.checkNotNull(questionList);
            AssessmentQuestionList pickedIds = questionList.pickQuestionIds(this.pageCount);
            this.questionIds = pickedIds;
            Intrinsics.checkNotNull(pickedIds);
            // Saving the pick means an adapter created later for the same assessment gets a
            // non-empty list and shows the same questions in the same order.
            this.loader.submitResults(pickedIds);
        }

    }

    /**
     * Collections.shuffle mutates the list passed in, and the same list is returned.
     */
    private final SurveyQuestionList shuffle(SurveyQuestionList questions) {
        Intrinsics.checkNotNull(questions);
        Collections.shuffle(questions);
        return questions;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        AssessmentQuestionFragment fragment = new AssessmentQuestionFragment();
        Bundle args = new Bundle();
        args.putString("level", this.level.toJson());
        args.putString("assessment", this.assessment.toString());
        ArrayList ids = this.questionIds;
        Intrinsics.checkNotNull(ids);
        // Each page receives exactly one question id, the one stored at its own position.
        args.putString("question_id", (String) ids.get(position));
        args.putString("feature_id", this.featureId);
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.loadContent();
        // The list is padded up to the position, so pages may be created in any order, and a
        // recreated page replaces its earlier entry.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        this.fragments.set(position, fragment);
        return (Fragment)fragment;
    }

    /**
     * Works only after getItem has created this position. For example, if getItem(2) runs first,
     * the list becomes [null, null, fragment], and getFragment(0) then fails the null check.
     */
    public final AssessmentQuestionFragment getFragment(int position) {
        AssessmentQuestionFragment fragment = this.fragments.get(position);
        Intrinsics.checkNotNullExpressionValue(fragment, "fragments[position]");
        return fragment;
    }
}
