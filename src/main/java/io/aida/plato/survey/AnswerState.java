package io.aida.plato.survey;

/**
 * Where an answer leads: to the end of the survey, to the question toQuestionId, or (neither set)
 * to the next page.
 */
public final class AnswerState {
    private final boolean endsSurvey;
    private final String toQuestionId;

    public AnswerState(boolean endsSurvey, String toQuestionId) {
        this.endsSurvey = endsSurvey;
        this.toQuestionId = toQuestionId;
    }

    public boolean getEndsSurvey() {
        return endsSurvey;
    }

    /** The question to jump to, or null. */
    public String nextQuestionId() {
        return toQuestionId;
    }
}
