/*
 * Parses one challenge task from JSON. Title and id are required, and the challenge_type number
 * decides the kind of task; the optional puzzle, location and question_bank objects carry the data
 * a kind needs. calculateScore turns the task's points into a score, scaling them by correct
 * answers for quizzes. The task's position is returned as rank() for the RankedModel base.
 */
package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTask extends RankedModel<ChallengeTask> {
    public ChallengeTask(JSONObject json) {
        // Construction fails through checkNotNull when title or id is missing. Other keys fall
        // back to defaults: empty description, check-in radius 10, position and points 0.
        super(json.toString());
        String title = JsonParser.INSTANCE.getString(json, "title");
        Intrinsics.checkNotNull(title);
        this.title = title;
        this.description = JsonParser.INSTANCE.getStringOrDefault(json, "description", "");
        // Defaults to 0 when absent. 0 is a QR code, 1 a photo, 2 a quiz, 3 a GPS check-in and
        // 4 a puzzle task.
        this.challengeType = JsonParser.INSTANCE.getInt(json, "challenge_type", 0);
        String id = JsonParser.INSTANCE.getString(json, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;
        // An absent puzzle, location or question_bank leaves the matching field null; each nested
        // object is fetched a second time to parse it.
        JSONObject puzzleJson = JsonParser.INSTANCE.getObject(json, "puzzle");
        Puzzle puzzle;
        if (puzzleJson == null) {
            puzzle = null;
        } else {
            JSONObject puzzleObject = JsonParser.INSTANCE.getObject(json, "puzzle");
            Intrinsics.checkNotNull(puzzleObject);
            puzzle = new Puzzle(puzzleObject);
        }

        this.puzzle = puzzle;
        NamedLocation location;
        if (JsonParser.INSTANCE.getObject(json, "location") == null) {
            location = null;
        } else {
            JSONObject locationJson = JsonParser.INSTANCE.getObject(json, "location");
            Intrinsics.checkNotNull(locationJson);
            location = new NamedLocation(locationJson);
        }

        this.location = location;
        // No default is passed, so a missing key leaves whatever getString returns.
        this.qrCodeText = JsonParser.INSTANCE.getString(json, "qr_code_text");
        QuestionBank questionBank;
        if (JsonParser.INSTANCE.getObject(json, "question_bank") == null) {
            questionBank = null;
        } else {
            JSONObject questionBankJson = JsonParser.INSTANCE.getObject(json, "question_bank");
            Intrinsics.checkNotNull(questionBankJson);
            questionBank = new QuestionBank(questionBankJson);
        }

        this.questionBank = questionBank;
        this.checkinRadius = JsonParser.INSTANCE.getInt(json, "checkin_radius", 10);
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        this.points = JsonParser.INSTANCE.getInt(json, "points", 0);
    }

    public final int getCheckinRadius() {
        return this.checkinRadius;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getQuestionCount() {
        // Goes through getQuestions, so it throws when the task has no question bank.
        return this.getQuestions().size();
    }

    // Quiz (type 2) tasks award points in proportion to the correctly answered questions
    public final int calculateScore(ChallengeSubmission challengeTaskAnswers) {
        if (!this.isQuiz()) {
            // A task that is not a quiz scores its full points whatever the submission holds.
            return this.points;
        } else {
            int correct = 0;
            SurveyQuestionList questions = this.getQuestions();
            Iterator<SurveyQuestion> iterator = questions.iterator();

            while(iterator.hasNext()) {
                SurveyQuestion question = iterator.next();
                // A question counts as correct when isAnswerCorrect accepts the answer that
                // findAnswer returns for that question's id.
                if (question.isAnswerCorrect(challengeTaskAnswers.findAnswer(question.getId()))) {
                    ++correct;
                }
            }

            // Example: 10 points, 3 questions, 2 correct gives 10 × 2 / 3 = 6.67, rounded to 7.
            // With no questions the division is 0 / 0, which is NaN, and Math.round turns NaN into
            // 0.
            return (int)Math.round((double)((float)this.points * correct / ((float)questions.size())));
        }
    }

    public final Puzzle getPuzzle() {
        return this.puzzle;
    }

    public final String getQrCodeText() {
        return this.qrCodeText;
    }

    public final SurveyQuestionList getQuestions() {
        QuestionBank questionBank = this.questionBank;
        // Throws through checkNotNull when question_bank was absent, so call it only for tasks
        // where a question bank was parsed.
        Intrinsics.checkNotNull(questionBank);
        return questionBank.getQuestions();
    }

    public final boolean hasPoints() {
        // False only when points is exactly 0, which is the default.
        return this.points != 0;
    }

    public final boolean isTakePhoto() {
        return this.challengeType == 1;
    }

    public final boolean isPuzzle() {
        return this.challengeType == 4;
    }

    public final boolean isGpsCheckin() {
        return this.challengeType == 3;
    }

    public final boolean isQuiz() {
        return this.challengeType == 2;
    }

    @Override
    public int rank() {
        // The position, 0 when absent, serves as the rank.
        return this.position;
    }

    public final boolean isQrCode() {
        return this.challengeType == 0;
    }

    public final String getId() {
        return this.id;
    }

    public final NamedLocation getLocation() {
        return this.location;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Companion and TAG are set in the static block below, and both companion getters return that
     * same string.
     */
    public static final ChallengeTask.Companion Companion;
    private static final String TAG;
    private final String title;
    private final String description;
    private final int challengeType;
    private final String id;
    private final Puzzle puzzle;
    private final NamedLocation location;
    private final String qrCodeText;
    private final QuestionBank questionBank;
    private final int checkinRadius;
    private final int position;
    private final int points;

    static {
        TAG = "ChallengeTask";
        Companion = new ChallengeTask.Companion();
    }

    public static final class Companion {
        public final String getTag() {
            return ChallengeTask.TAG;
        }

        public final String getModelType() {
            return ChallengeTask.TAG;
        }

        private Companion() {
        }
    }

    // The same checks under the names the task list uses.
    public final boolean isQrTask() {
        // Each alias delegates to the matching challenge_type check, so the two sets of names
        // always agree.
        return isQrCode();
    }

    public final boolean isPhotoTask() {
        return isTakePhoto();
    }

    public final boolean isQuizTask() {
        return isQuiz();
    }

    public final boolean isLocationTask() {
        return isGpsCheckin();
    }

    public final boolean isPuzzleTask() {
        return isPuzzle();
    }
}
