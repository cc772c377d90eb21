/*
 * Builds an assessment from JSON, keeping its flags, time and a question bank, and scores a
 * submission against that bank. The constructor parses every field once. The getters and
 * isViewable only read the stored values, while getQuestionCount and getScore walk the questions
 * that QuestionBank returns on each call. Assessments compare by time, so a sorted collection puts
 * newer ones first.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class Assessment extends JsonModel implements Comparable<Assessment> {
    public static final String TAG = "Assessment";
    /**
     * Exposes TAG through one shared instance whose constructor is private.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public String getTAG() {
            return TAG;
        }
    }

    /**
     * Required: the constructor throws NullPointerException when the parser yields null for
     * "identity".
     */
    private final String identity;
    private final String title;
    /**
     * -1, the default when "max_questions" is missing, means no cap on the question count.
     */
    private final int maxQuestions;
    private final boolean jumbleQuestions;
    private final boolean isClosed;
    private final Boolean canViewAfterClosed;
    private final Boolean showCorrectAnswers;
    private final QuestionBank questionBank;
    private final Date time;

    public Assessment(JSONObject jsonObject) {
        super(jsonObject.toString());
        identity = Objects.requireNonNull(JsonParser.INSTANCE.getString(jsonObject, "identity"));
        title = JsonParser.INSTANCE.getString(jsonObject, "title");
        // read but not kept
        JsonParser.INSTANCE.getString(jsonObject, "description");
        JsonParser.INSTANCE.getStringOrDefault(jsonObject, "feature_selection_id", "");
        new StringList(JsonParser.INSTANCE.getArray(jsonObject, "cover"));
        maxQuestions = JsonParser.INSTANCE.getInt(jsonObject, "max_questions", -1);
        jumbleQuestions = JsonParser.INSTANCE.getBoolean(jsonObject, "jumble_questions", false);
        isClosed = JsonParser.INSTANCE.getBoolean(jsonObject, "is_closed", false);
        canViewAfterClosed = JsonParser.INSTANCE.getBoolean(jsonObject, "can_view_after_closed", false);
        showCorrectAnswers = JsonParser.INSTANCE.getBoolean(jsonObject, "show_correct_answers", false);
        // A missing question_bank becomes an empty object, so getQuestions reads from an empty
        // QuestionBank instead of failing.
        questionBank = new QuestionBank(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "question_bank", new JSONObject()));
        time = JsonParser.INSTANCE.getDate(jsonObject, "time");
    }

    public String getIdentity() {
        return identity;
    }

    public String getTitle() {
        return title;
    }

    public boolean getJumbleQuestions() {
        return jumbleQuestions;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public Boolean getShowCorrectAnswers() {
        return showCorrectAnswers;
    }

    public Date getTime() {
        return time;
    }

    public boolean isViewable() {
        // Only a closed assessment without can_view_after_closed is hidden; an open one stays
        // viewable whatever that flag says.
        if (isClosed && !canViewAfterClosed) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Assessment other) {
        if (other.getClass() != Assessment.class) {
            throw new RuntimeException("Incompatible comparison");
        }
        // Equal times, including two null times, give 0. Otherwise the earlier time sorts after
        // the later: a 10:00 item against an 11:00 item returns 1, so lists run newest first. A
        // null time on only one side throws NullPointerException.
        if (Objects.equals(time, other.time)) {
            return 0;
        }
        return time.before(other.time) ? 1 : -1;
    }

    public int getQuestionCount() {
        // A cap applies only when set and not above the bank size: with 8 questions, max 5 gives
        // 5, max 10 gives 8, and -1 gives 8.
        return this.maxQuestions != -1 && this.maxQuestions <= getQuestions().size()
                ? this.maxQuestions
                : getQuestions().size();
    }

    public SurveyQuestionList getQuestions() {
        return questionBank.getQuestions();
    }

    /**
     * Matches each question to its answer by question id. It adds one point per correct
     * single-choice answer and, for rating and multiple-choice questions, adds the value
     * getOptionSelected returns for each option id the submission selected.
     */
    public int getScore(AssessmentSubmission answers) {
        int score = 0;
        for (SurveyQuestion question : questionBank.getQuestions()) {
            QuestionAnswers questionAnswers = answers.findAnswer(question.getId());
            List<String> options = questionAnswers.getOptions();
            String answerText = questionAnswers.getAnswerText();

            ArrayList<AnswerOption> answerOptions = question.getOptions();
            // A single-choice question earns 1 point when the answer text matches the text of a
            // correct option, ignoring case. A null answer text scores 0.
            if (question.isSingleChoice()) {
                boolean correct = false;
                for (AnswerOption option : answerOptions) {
                    if (answerText != null && option.isCorrectAnswer()
                            && answerText.equalsIgnoreCase(option.getOption())) {
                        correct = true;
                    }
                }
                if (correct) {
                    score += 1;
                }
            } else if (question.isRating() || question.isMultipleChoice()) {
                for (String optId : options) {
                    score += question.getOptionSelected(optId);
                }
            } else if (question.isOpenText()) {
                boolean correct = false;
                for (AnswerOption option : answerOptions) {
                    if (!options.contains(option.getId())) {
                        if (option.isCorrectAnswer()) {
                            correct = true;
                        }
                    }
                }
                if (!correct) {
                    score += 1;
                }
            }
        }
        return score;
    }

    public boolean isSubmittable(AssessmentSubmission assessmentAnswers) {
        return false;
    }

    // The names the screens and event handlers read this type name under.
    public static String postType() {
        return TAG;
    }
}
