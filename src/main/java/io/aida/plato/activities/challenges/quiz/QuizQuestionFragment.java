/*
 * Shows one quiz question from a challenge task and saves the user's typed answer as a challenge
 * submission. onCreate rebuilds the challenge, the task and the question from argument strings and
 * creates a ChallengeTaskRepository keyed by feature id, challenge identity and level. initViews
 * finds the views, initViews2 binds the question and fades out progress, and refresh applies theme
 * colors and the background. Questions whose isSingleChoice is true get a free-text field; all
 * others get a list or grid of options driven by QuizOptionAdapter. submitAnswer writes the typed
 * text into the stored submission's answers and passes the rebuilt submission to the repository's
 * saveAndSync.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public final class QuizQuestionFragment extends StarterFragment {
    private Challenge challenge;
    private ChallengeTaskRepository answerRepository;
    private ChallengeTask challengeTask;
    private RelativeLayout correctAnswerBadge;
    private RelativeLayout correctAnswerContainer;
    private TextView correctAnswerLabel;
    private TextView correctAnswerText;
    private AspectImageView contentImage;
    private TextView questionText;
    private LinearLayout questionContainer;
    private LinearLayout optionsContainer;
    private RecyclerView optionsList;
    private EditText answerEdit;
    private RelativeLayout questionTypeContainer;
    /**
     * Feature id read from the arguments in onCreate; it is passed to both the repository and the
     * options adapter.
     */
    private String featureId;
    private SurveyQuestion question;
    private TextView questionType;
    private QuizOptionAdapter optionsAdapter;
    /**
     * Only ever cleared here, through clearCache; it stays null unless something else assigns it.
     */
    private HashMap viewCache;

    // Accessors used by the submit callback.
    public static final EditText getAnswerEdit(QuizQuestionFragment fragment) {
        return fragment.answerEdit;
    }

    /**
     * Reads the submission from the repository on every call rather than keeping a copy, so the
     * callback sees the latest stored state.
     */
    public static final ChallengeSubmission getSavedAnswer(QuizQuestionFragment fragment) {
        return fragment.loadAnswer();
    }

    public static final ChallengeTask getChallengeTask(QuizQuestionFragment fragment) {
        return fragment.challengeTask;
    }

    public static final ChallengeTaskRepository getPresenter(QuizQuestionFragment fragment) {
        return fragment.answerRepository;
    }

    public static final SurveyQuestion getQuestion(QuizQuestionFragment fragment) {
        return fragment.question;
    }

    /**
     * Looks up the stored submission under the task id. bindQuestion allows the result to be null,
     * while the submit callback rejects null through checkNotNull. Throws if onCreate has not yet
     * set the repository or the task.
     */
    private final ChallengeSubmission loadAnswer() {
        ChallengeTaskRepository repo = answerRepository;
        Intrinsics.checkNotNull(repo);
        ChallengeTask challengeTask2 = challengeTask;
        Intrinsics.checkNotNull(challengeTask2);
        return repo.getItem(challengeTask2.getId());
    }

    /**
     * Fills the views found in initViews from the question parsed in onCreate. Text questions show
     * the edit field and hide the options list; every other type hides the field and installs a
     * fresh options adapter.
     */
    private final void bindQuestion() {
        RelativeLayout answerContainer = correctAnswerContainer;
        Intrinsics.checkNotNull(answerContainer);
        // The correct-answer block is hidden on every bind.
        answerContainer.setVisibility(View.GONE);
        TextView answerLabel = correctAnswerLabel;
        Intrinsics.checkNotNull(answerLabel);
        answerLabel.setText(getLocaliser().translate("assessment.labels.correct_answer"));
        SurveyQuestion surveyQuestion = question;
        Intrinsics.checkNotNull(surveyQuestion);
        // With no valid image URL the image view is hidden, so a blank frame never takes up space.
        if (StringUtils.isValid(surveyQuestion.getImageUrl())) {
            AspectImageView image = contentImage;
            Intrinsics.checkNotNull(image);
            image.setVisibility(View.VISIBLE);
            Picasso picasso = Picasso.get();
            SurveyQuestion surveyQuestion2 = question;
            Intrinsics.checkNotNull(surveyQuestion2);
            RequestCreator load = picasso.load(surveyQuestion2.getImageUrl());
            // Picasso shows the placeholder drawable until the remote image arrives.
            load.placeholder(R.drawable.image_loading_placeholder);
            load.into(contentImage);
        } else {
            AspectImageView image = contentImage;
            Intrinsics.checkNotNull(image);
            image.setVisibility(View.GONE);
        }
        TextView questionView = questionText;
        Intrinsics.checkNotNull(questionView);
        SurveyQuestion surveyQuestion3 = question;
        Intrinsics.checkNotNull(surveyQuestion3);
        questionView.setText(surveyQuestion3.getQuestionText());
        SurveyQuestion surveyQuestion4 = question;
        Intrinsics.checkNotNull(surveyQuestion4);
        // Only this branch shows answerEdit, which is the only input that submitAnswer reads.
        if (surveyQuestion4.isSingleChoice()) {
            EditText answerInput = answerEdit;
            Intrinsics.checkNotNull(answerInput);
            answerInput.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = optionsList;
            Intrinsics.checkNotNull(recyclerView);
            recyclerView.setVisibility(View.GONE);
            TextView typeLabel = questionType;
            Intrinsics.checkNotNull(typeLabel);
            typeLabel.setText(getLocaliser().translate("assessment.labels.text"));
        } else {
            FragmentActivity activity = getActivity();
            // Non-multiple-choice option types keep this vertical list; only multiple choice
            // switches to a grid.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            SurveyQuestion surveyQuestion5 = question;
            Intrinsics.checkNotNull(surveyQuestion5);
            if (surveyQuestion5.isMultipleChoice()) {
                SurveyQuestion surveyQuestion6 = question;
                Intrinsics.checkNotNull(surveyQuestion6);
                // Up to three options share one row, more are laid out in two columns
                if (surveyQuestion6.getOptions().size() <= 3) {
                    layoutManager = new GridLayoutManager(getActivity(), 3);
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                }
            }
            SurveyQuestion surveyQuestion7 = question;
            Intrinsics.checkNotNull(surveyQuestion7);
            if (surveyQuestion7.isRating()) {
                TextView typeLabel = questionType;
                Intrinsics.checkNotNull(typeLabel);
                typeLabel.setText(getLocaliser().translate("assessment.labels.single_select"));
            } else {
                SurveyQuestion surveyQuestion8 = question;
                Intrinsics.checkNotNull(surveyQuestion8);
                if (surveyQuestion8.isOpenText()) {
                    TextView typeLabel = questionType;
                    Intrinsics.checkNotNull(typeLabel);
                    typeLabel.setText(getLocaliser().translate("assessment.labels.multi_select"));
                }
            }
            EditText answerInput = answerEdit;
            Intrinsics.checkNotNull(answerInput);
            answerInput.setVisibility(View.GONE);
            FragmentActivity hostActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
            Level currentLevel = getLevel();
            String currentFeatureId = featureId;
            Intrinsics.checkNotNull(currentFeatureId);
            Challenge challenge2 = challenge;
            Intrinsics.checkNotNull(challenge2);
            ChallengeTask challengeTask2 = challengeTask;
            Intrinsics.checkNotNull(challengeTask2);
            SurveyQuestion surveyQuestion9 = question;
            Intrinsics.checkNotNull(surveyQuestion9);
            // A new adapter is built on every bind and replaces any earlier one in optionsAdapter.
            optionsAdapter = new QuizOptionAdapter(hostActivity, currentLevel, currentFeatureId, challenge2, challengeTask2, surveyQuestion9);
            RecyclerView recyclerView2 = optionsList;
            Intrinsics.checkNotNull(recyclerView2);
            recyclerView2.setVisibility(View.VISIBLE);
            RecyclerView recyclerView3 = optionsList;
            Intrinsics.checkNotNull(recyclerView3);
            recyclerView3.setLayoutManager(layoutManager);
            RecyclerView recyclerView4 = optionsList;
            Intrinsics.checkNotNull(recyclerView4);
            // Declares that the list's own size does not depend on its contents, so item changes
            // do not force the list to re-measure.
            recyclerView4.setHasFixedSize(true);
            RecyclerView recyclerView5 = optionsList;
            Intrinsics.checkNotNull(recyclerView5);
            // The option adapter is wrapped so that items scale in as they appear, and the wrapper
            // is passed through the base class's wrapAdapter before it is set.
            ScaleInAnimationAdapter adapterWrapper = new ScaleInAnimationAdapter(optionsAdapter);
            recyclerView5.setAdapter((RecyclerView.Adapter) wrapAdapter(adapterWrapper));
        }
        // The saved answer is restored only when the login check passes, because the stored
        // submission belongs to the current user.
        if (LoginGuard.requireLogin(getActivity(), getLevel())) {
            ChallengeSubmission csubAnswer = loadAnswer();
            if (csubAnswer != null) {
                SurveyQuestion surveyQuestion10 = question;
                Intrinsics.checkNotNull(surveyQuestion10);
                // Looks up this question's entry in the stored submission by question id.
                String savedAnswer = csubAnswer.findAnswer(surveyQuestion10.getId()).getAnswerText();
                // Any valid stored text is put into answerEdit, even when the field is hidden for
                // option-based questions.
                if (StringUtils.isValid(savedAnswer)) {
                    EditText answerInput = answerEdit;
                    Intrinsics.checkNotNull(answerInput);
                    answerInput.setText(savedAnswer);
                }
            }
        }
    }

    @Override
    protected void initViews2() {
        // The question is bound before the progress indicator fades, so the content is never
        // revealed half-filled.
        bindQuestion();
        fadeOutProgress();
    }

    /**
     * Returns false in every case; the save itself happens inside the Action given to
     * LoginGuard.ifLoggedIn. Nothing happens until isViewReady is true.
     */
    public final boolean submitAnswer() {
        if (isViewReady()) {
            LoginGuard.ifLoggedIn(getActivity(), getLevel(), new Action() {
                // Stores the typed answer and saves the submission unless it is already submitted.
                @Override
                public final void run() {
                    // checkNotNull throws here if no submission is stored for this task.
                    ChallengeSubmission submission = QuizQuestionFragment.getSavedAnswer(QuizQuestionFragment.this);
                    Intrinsics.checkNotNull(submission);
                    // A completed submission is left as it is, and nothing is sent.
                    if (!submission.isComplete()) {
                        // The same answers object is edited below and then sent. For question
                        // types other than text, it is sent as it was loaded.
                        JSONObject answers = submission.getAssessmentAnswers();
                        SurveyQuestion surveyQuestion = QuizQuestionFragment.getQuestion(QuizQuestionFragment.this);
                        Intrinsics.checkNotNull(surveyQuestion);
                        if (surveyQuestion.isSingleChoice()) {
                            try {
                                EditText editText = QuizQuestionFragment.getAnswerEdit(QuizQuestionFragment.this);
                                Intrinsics.checkNotNull(editText);
                                // For example, typing "Paris" stores
                                // {"answer_text":"Paris","options":[]} under the question id,
                                // replacing any earlier entry.
                                if (StringUtils.isValid(editText.getText().toString())) {
                                    JsonBuilder answerBuilder = new JsonBuilder();
                                    EditText editText2 = QuizQuestionFragment.getAnswerEdit(QuizQuestionFragment.this);
                                    Intrinsics.checkNotNull(editText2);
                                    answerBuilder.putString("answer_text", editText2.getText().toString());
                                    answerBuilder.putArray("options", new JSONArray());
                                    JSONObject answer = answerBuilder.build();
                                    SurveyQuestion surveyQuestion2 = QuizQuestionFragment.getQuestion(QuizQuestionFragment.this);
                                    Intrinsics.checkNotNull(surveyQuestion2);
                                    answers.put(surveyQuestion2.getId(), answer);
                                } else {
                                    SurveyQuestion surveyQuestion2 = QuizQuestionFragment.getQuestion(QuizQuestionFragment.this);
                                    Intrinsics.checkNotNull(surveyQuestion2);
                                    if (answers.has(surveyQuestion2.getId())) {
                                        SurveyQuestion surveyQuestion3 = QuizQuestionFragment.getQuestion(QuizQuestionFragment.this);
                                        Intrinsics.checkNotNull(surveyQuestion3);
                                        answers.remove(surveyQuestion3.getId());
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON failure is rethrown unchecked, so the save below is
                                // skipped.
                                throw new RuntimeException(e);
                            }
                        }
                        // Builds {"challenge_task_id": task id, "assessment_answers": answers},
                        // which becomes the new ChallengeSubmission handed to saveAndSync.
                        JsonBuilder submissionBuilder = new JsonBuilder();
                        ChallengeTask task = QuizQuestionFragment.getChallengeTask(QuizQuestionFragment.this);
                        Intrinsics.checkNotNull(task);
                        submissionBuilder.putString("challenge_task_id", task.getId());
                        submissionBuilder.putObject("assessment_answers", answers);
                        JSONObject submissionJson = submissionBuilder.build();
                        BaseRemoteListRepository repository = QuizQuestionFragment.getPresenter(QuizQuestionFragment.this);
                        Intrinsics.checkNotNull(repository);
                        repository.saveAndSync(new ChallengeSubmission(submissionJson));
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void initViews() {
        // Every lookup goes through requireView, which throws if the fragment has no view yet. The
        // other methods depend on these fields being set.
        questionText = (TextView) requireView().findViewById(R.id.question);
        questionType = (TextView) requireView().findViewById(R.id.question_type);
        contentImage = (AspectImageView) requireView().findViewById(R.id.content_image);
        optionsList = (RecyclerView) requireView().findViewById(R.id.options);
        questionContainer = (LinearLayout) requireView().findViewById(R.id.question_container);
        optionsContainer = (LinearLayout) requireView().findViewById(R.id.options_container);
        answerEdit = (EditText) requireView().findViewById(R.id.answer_edit);
        questionTypeContainer = (RelativeLayout) requireView().findViewById(R.id.question_type_container);
        correctAnswerBadge = (RelativeLayout) requireView().findViewById(R.id.correct_answer_badge);
        correctAnswerContainer = (RelativeLayout) requireView().findViewById(R.id.correct_answer_container);
        correctAnswerLabel = (TextView) requireView().findViewById(R.id.correct_answer_label);
        correctAnswerText = (TextView) requireView().findViewById(R.id.correct_answer);
    }

    @Override
    public void refresh() {
        // A challenge with a cover uses its first cover item as the background image; without a
        // cover, the view is styled as a gradient card.
        Challenge challenge2 = challenge;
        Intrinsics.checkNotNull(challenge2);
        if (challenge2.hasCover()) {
            ColorTheme themer = getThemer();
            View requireView = requireView();
            Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
            Challenge challenge3 = challenge;
            Intrinsics.checkNotNull(challenge3);
            // The first cover item is cast to a String, and hasCover is the only guard before
            // get(0).
            themer.loadBackgroundImage(requireView, (String) challenge3.getCover().getItems().get(0));
        } else {
            ColorTheme themer2 = getThemer();
            View requireView2 = requireView();
            Intrinsics.checkNotNullExpressionValue(requireView2, "requireView()");
            themer2.styleGradientCard(requireView2);
        }
        ColorTheme themer3 = getThemer();
        TextView title = questionText;
        Intrinsics.checkNotNull(title);
        // The secondary-text style is applied first, then the white color set just after it
        // overrides that style's text color, so this order matters.
        List<TextView> asList = Arrays.asList(new TextView[]{title});
        Intrinsics.checkNotNullExpressionValue(asList, "Arrays.asList(title!!)");
        themer3.styleSecondaryTexts(asList, new ArrayList());
        TextView questionView = questionText;
        Intrinsics.checkNotNull(questionView);
        questionView.setTextColor(getThemer().whiteColor());
        RelativeLayout typeContainer = questionTypeContainer;
        Intrinsics.checkNotNull(typeContainer);
        // The clear color lets the type label sit directly on the background image or gradient.
        typeContainer.setBackgroundColor(getThemer().clearColor());
        ColorTheme themer4 = getThemer();
        EditText answerInput = answerEdit;
        Intrinsics.checkNotNull(answerInput);
        List<TextView> asList2 = Arrays.asList(new TextView[]{answerInput});
        Intrinsics.checkNotNullExpressionValue(asList2, "Arrays.asList((answerEdit as TextView?)!!)");
        // The answer field is the only view given the background text style.
        themer4.applyBackgroundTexts(asList2);
        RelativeLayout answerBadge = correctAnswerBadge;
        Intrinsics.checkNotNull(answerBadge);
        // The correct-answer badge is colored green and its label white, although bindQuestion
        // keeps the container hidden.
        answerBadge.setBackgroundColor(getThemer().greenColor());
        TextView answerLabel = correctAnswerLabel;
        Intrinsics.checkNotNull(answerLabel);
        answerLabel.setTextColor(getThemer().whiteColor());
        TextView typeLabel = questionType;
        Intrinsics.checkNotNull(typeLabel);
        typeLabel.setTextColor(getThemer().whiteColor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required. The keys "challenge_task", "challenge" and "question_id" must be
        // present, or checkNotNull throws; a missing "feature_id" fails at its check further down.
        Bundle extras = getArguments();
        Intrinsics.checkNotNull(extras);
        featureId = extras.getString("feature_id");
        JsonParser parser = JsonParser.INSTANCE;
        String challengeTaskJson = extras.getString("challenge_task");
        Intrinsics.checkNotNull(challengeTaskJson);
        Intrinsics.checkNotNullExpressionValue(challengeTaskJson, "extras.getString(\"challenge_task\")!!");
        // The task is parsed before the question lookup below, because the question is found among
        // the task's questions.
        challengeTask = new ChallengeTask(parser.parseObject(challengeTaskJson));
        JsonParser parser2 = JsonParser.INSTANCE;
        String challengeJson = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeJson);
        Intrinsics.checkNotNullExpressionValue(challengeJson, "extras.getString(\"challenge\")!!");
        challenge = new Challenge(parser2.parseObject(challengeJson));
        String identifier = extras.getString("question_id");
        Intrinsics.checkNotNull(identifier);
        Intrinsics.checkNotNullExpressionValue(identifier, "extras.getString(\"question_id\")!!");
        ChallengeTask challengeTask2 = challengeTask;
        Intrinsics.checkNotNull(challengeTask2);
        // The question is found by id among the task's questions; bindQuestion and submitAnswer
        // throw if this lookup gives null.
        question = challengeTask2.getQuestions().findById(identifier);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String currentFeatureId = featureId;
        Intrinsics.checkNotNull(currentFeatureId);
        Challenge challenge2 = challenge;
        Intrinsics.checkNotNull(challenge2);
        String identity = challenge2.getIdentity();
        Level currentLevel = getLevel();
        // The repository is keyed by feature id, challenge identity and level, so submissions are
        // read and saved within that scope.
        answerRepository = new ChallengeTaskRepository(activity, currentFeatureId, identity, currentLevel);
    }

    @Override
    protected int getLayoutResId() {
        // Supplies the layout that initViews searches for the view ids it uses.
        return R.layout.challenge_task_quiz_question;
    }

    @Override
    public void onContentShown() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void clearCache() {
        // Does nothing while the cache is null.
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // The base class is destroyed before the view cache is cleared.
        super.onDestroyView();
        clearCache();
    }
}
