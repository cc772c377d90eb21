package io.aida.plato.survey;

import io.aida.plato.models.SurveyResponse;

/**
 * One page of the survey pager, as SurveyFragment drives it: shown when it becomes the current
 * page, asked to save its answer when the user moves on, and asked where the survey goes next.
 */
public interface QuestionPage {

    /** The id of the page's question; empty for pages without one. */
    String getQuestionId();

    /** Stores the page's current input; true when something was saved. */
    boolean saveAnswer();

    /** Where the answer leads: the end of the survey, a given question, or simply the next page. */
    AnswerState getAnswerState(SurveyResponse response);

    void loadAudio();

    void releaseAudio();

    /** The page became the current one: its question audio starts. */
    default void show() {
        loadAudio();
    }

    /** Clears the error marks of the page's input. */
    default void clearErrors() {
    }
}
