/*
 * Shows the questions asked for one agenda session and lets a logged-in user post new ones.
 * onCreate reads the feature id, the session id and an optional session JSON from the arguments.
 * initViews2 then either builds the question service at once or first looks the session up through
 * SessionLookupCallback. QuestionsCallback fills the list once questions load, and the list
 * reloads after a post or when a remote fetch returns different data. Questions pushed over the
 * event bus while the view exists are appended to the adapter directly.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Question;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.Session;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.QuestionFeature;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;
import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class QuestionsFragment extends StarterFragment {
    /**
     * Required argument "feature_id"; used for both repositories and passed on to the adapter.
     */
    private String featureId;
    /**
     * Required argument "item_id"; only read to find the session when no session JSON came with
     * the arguments.
     */
    private String sessionId;
    /**
     * False while the input is hidden; the post button's first tap sets it true and shows the
     * input, and the next tap posts.
     */
    private boolean formVisible;
    /**
     * Set from the "session" argument or later by SessionLookupCallback; the question service is
     * not built while it is null.
     */
    private Session session;
    /**
     * Starts as an empty list, so the equality check in onContentShown has something to compare
     * against before the first load.
     */
    private QuestionList questions = new QuestionList();
    /**
     * Null until QuestionsCallback runs; onEvent drops incoming questions until then.
     */
    private QuestionsAdapter adapter;
    /**
     * Replaced by a new instance on each createQuestionsService call; it stays null until a
     * session is known, so onContentShown does nothing before that.
     */
    private QuestionFeature questionsService;

    private SessionRepository sessionsService;

    /**
     * The static accessors below let QuestionsCallback, SessionLookupCallback and the anonymous
     * listeners reach this fragment's private state and methods.
     */
    public static final void enableInputs(QuestionsFragment fragment) {
        fragment.showEnabledControls();
    }

    public static final QuestionsAdapter getAdapter(QuestionsFragment fragment) {
        return fragment.adapter;
    }

    public static final String getFeatureId(QuestionsFragment fragment) {
        return fragment.featureId;
    }

    public static final Level getLevel(QuestionsFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStringProvider getTranslator(QuestionsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final boolean isFormVisible(QuestionsFragment fragment) {
        return fragment.formVisible;
    }

    public static final QuestionList getQuestions(QuestionsFragment fragment) {
        return fragment.questions;
    }

    public static final String getSessionId(QuestionsFragment fragment) {
        return fragment.sessionId;
    }

    public static final QuestionFeature getQuestionsService(QuestionsFragment fragment) {
        return fragment.questionsService;
    }

    /**
     * Only fades out the progress indicator; the list itself is set up by QuestionsCallback.
     */
    public static final void refreshListAfterLoad(QuestionsFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void setAdapter(QuestionsFragment fragment, QuestionsAdapter adapter) {
        fragment.adapter = adapter;
    }

    /**
     * Callbacks use this to load, or reload, the questions.
     */
    public static final void initQuestionsService(QuestionsFragment fragment) {
        fragment.createQuestionsService();
    }

    public static final void setFormVisible(QuestionsFragment fragment, boolean formVisible) {
        fragment.formVisible = formVisible;
    }

    public static final void setQuestions(QuestionsFragment fragment, QuestionList questions) {
        fragment.questions = questions;
    }

    public static final void setSession(QuestionsFragment fragment, Session session) {
        fragment.session = session;
    }

    public static final void disableInputs(QuestionsFragment fragment) {
        fragment.disableQuestionInput();
    }

    /**
     * Reverses disableQuestionInput: re-enables the edit text and the button and restores full
     * opacity.
     */
    private final void showEnabledControls() {
        Button post_question = (Button) this.getViewById(R.id.post_question);
        post_question.setEnabled(true);
        EditText question_edit = (EditText) this.getViewById(R.id.question_edit);
        question_edit.setEnabled(true);
        post_question = (Button) this.getViewById(R.id.post_question);
        post_question.setAlpha(1.0F);
    }

    /**
     * Does nothing without a session. Each call builds a fresh QuestionFeature for the session's
     * identity and starts an async load. Its QuestionsCallback then replaces the question list and
     * the adapter, so calling this again is how the screen reloads.
     */
    private final void createQuestionsService() {
        Session session = this.session;
        if (session != null) {
            FragmentActivity activity = this.requireActivity();
            String sessionIdentity = session.getIdentity();
            Level level = this.getLevel();
            QuestionFeature service = new QuestionFeature(activity, this.featureId, sessionIdentity, level);
            this.questionsService = service;
            service.loadAsync(new QuestionsCallback(session, this, this));
        }
    }

    /**
     * Blocks a second post while one is in flight; the button is dimmed to half opacity as a
     * visual cue.
     */
    private final void disableQuestionInput() {
        EditText question_edit = (EditText) this.getViewById(R.id.question_edit);
        question_edit.setEnabled(false);
        Button post_question = (Button) this.getViewById(R.id.post_question);
        post_question.setEnabled(false);
        post_question = (Button) this.getViewById(R.id.post_question);
        post_question.setAlpha(0.5F);
    }

    @Override
    protected void initViews2() {
        // With a session from the arguments the questions load at once. Otherwise all sessions are
        // loaded and SessionLookupCallback picks the one matching sessionId.
        if (this.session != null) {
            this.createQuestionsService();
        } else {
            this.sessionsService.loadAsync(new SessionLookupCallback(this, this));
        }
    }

    @Override
    public void onContentShown() {
        // No service yet means the session is still being resolved, so there is nothing to
        // refresh.
        QuestionFeature service = this.questionsService;
        if (service == null) {
            return;
        }
        service.fetchRemote(new LoadCallback<QuestionList>() {
            @Override
            public void onSuccess(QuestionList data) {
                // Rebuilds only if the view still exists and the fetched list differs from the one
                // shown, so an equal list leaves the screen untouched. The rebuild loads again
                // through a new service rather than using data directly.
                if (QuestionsFragment.this.isViewReady() && !Objects.equals(QuestionsFragment.getQuestions(QuestionsFragment.this), data)) {
                    QuestionsFragment.initQuestionsService(QuestionsFragment.this);
                }
            }

            // Fetch errors are ignored; the list already shown stays as it is.
            @Override
            public void onFailure(List<String> errors) {
            }
        });
    }

    @Override
    public void initListeners() {
        // Two actions: the first wires the post button for a logged-in user, and the second locks
        // the input behind a login hint and hides the button.
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void perform() {
                ((Button) QuestionsFragment.this.getViewById(R.id.post_question)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // With the input already open this tap validates and posts; the else
                        // branch handles the first tap, which only reveals the input.
                        if (QuestionsFragment.isFormVisible(QuestionsFragment.this)) {
                            EditText question_edit = (EditText) QuestionsFragment.this.getViewById(R.id.question_edit);
                            final String question = question_edit.getText().toString();
                            // Blank input shows a warning and leaves the form open and enabled.
                            if (StringUtils.isBlank(question)) {
                                ToastUtils.showWarning(QuestionsFragment.this.getActivity(), QuestionsFragment.getTranslator(QuestionsFragment.this).getString("session.message.question_validation"));
                            } else {
                                // Inputs stay disabled until the post returns; both the success
                                // and the failure callback re-enable them.
                                QuestionsFragment.disableInputs(QuestionsFragment.this);
                                LoadCallback<QuestionList> callback = new LoadCallback<QuestionList>() {
                                    @Override
                                    public void onSuccess(QuestionList data) {
                                        // The view may be gone when the post returns; this check
                                        // keeps the callback from touching views that no longer
                                        // exist.
                                        if (QuestionsFragment.this.isViewReady()) {
                                            QuestionsFragment.enableInputs(QuestionsFragment.this);
                                            ((EditText) QuestionsFragment.this.getViewById(R.id.question_edit)).setText("");
                                            // Returns to the collapsed state: the input is cleared
                                            // and hidden, and the list reloads.
                                            QuestionsFragment.setFormVisible(QuestionsFragment.this, false);
                                            EditText question_edit = (EditText) QuestionsFragment.this.getViewById(R.id.question_edit);
                                            question_edit.setVisibility(View.GONE);
                                            // Reloads the question list through a new service
                                            // instance.
                                            QuestionsFragment.initQuestionsService(QuestionsFragment.this);
                                            ToastUtils.showSuccess(QuestionsFragment.this.getActivity(), QuestionsFragment.getTranslator(QuestionsFragment.this).getString("session.message.question_posted"));
                                            ImageUtils.hideKeyboard(QuestionsFragment.this.getActivity());
                                        }
                                    }

                                    @Override
                                    public void onFailure(List<String> errors) {
                                        // On failure the typed text is kept, so the user can retry
                                        // without retyping.
                                        if (QuestionsFragment.this.isViewReady()) {
                                            QuestionsFragment.enableInputs(QuestionsFragment.this);
                                            ToastUtils.showError(QuestionsFragment.this.getActivity(), QuestionsFragment.getTranslator(QuestionsFragment.this).getString("session.message.question_error"));
                                        }
                                    }
                                };
                                QuestionsFragment.getQuestionsService(QuestionsFragment.this).postQuestion(question, callback);
                            }
                        } else {
                            QuestionsFragment.setFormVisible(QuestionsFragment.this, true);
                            EditText question_edit = (EditText) QuestionsFragment.this.getViewById(R.id.question_edit);
                            question_edit.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, new Action() {
            @Override
            public final void perform() {
                // Runs for the locked branch: the input cannot be typed in, its hint asks the user
                // to log in, and the post button is removed from the layout.
                EditText question_edit = (EditText) QuestionsFragment.this.getViewById(R.id.question_edit);
                question_edit.setEnabled(false);
                ((EditText) QuestionsFragment.this.getViewById(R.id.question_edit)).setHint(QuestionsFragment.getTranslator(QuestionsFragment.this).getString("session.message.login_to_post_question"));
                Button post_question = (Button) QuestionsFragment.this.getViewById(R.id.post_question);
                post_question.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initViews() {
        ColorTheme theme = this.getThemer();
        RelativeLayout question_edit_container = (RelativeLayout) this.getViewById(R.id.question_edit_container);
        theme.applyPrimaryCard(question_edit_container);
        this.getThemer().applyBackgroundTexts(CollectionsKt.listOf((EditText) this.getViewById(R.id.question_edit)));
        this.getThemer().styleButtonsPlain(CollectionsKt.listOf((Button) this.getViewById(R.id.post_question)));
        EditText question_edit = (EditText) this.getViewById(R.id.question_edit);
        question_edit.setHint(this.getLocaliser().getString("session.labels.q_and_a_hint"));
        Button post_question = (Button) this.getViewById(R.id.post_question);
        // Unlike the hint above, this label is a fixed string and not taken from the localiser.
        post_question.setText("Ask a question");
        EditText questionInput = (EditText) this.getViewById(R.id.question_edit);
        // Hidden until the first tap on the post button, matching formVisible's initial false.
        questionInput.setVisibility(View.GONE);
        RecyclerViews.configure((RecyclerView) this.getViewById(R.id.list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feature_id and item_id are required and fail fast with NullPointerException when absent;
        // the session JSON is optional.
        Bundle extras = this.getArguments();
        Objects.requireNonNull(extras);
        String featureId = extras.getString("feature_id");
        Objects.requireNonNull(featureId);
        this.featureId = featureId;
        String sessionId = extras.getString("item_id");
        Objects.requireNonNull(sessionId);
        this.sessionId = sessionId;
        // When the session JSON is present, the session is built here so that initViews2 can skip
        // the lookup.
        String jsonStr = extras.getString("session");
        if (jsonStr != null) {
            JSONObject jsonObj = JsonParser.INSTANCE.parseObject(jsonStr);
            this.session = new Session(jsonObj);
        }

        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        this.sessionsService = new SessionRepository(activity, this.featureId, level);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated, so events stop arriving before the views are
        // torn down. Clearing the cache drops references to the old view hierarchy.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearCache();
    }

    // Invoked through the event bus by method name
    public final void onEvent(PostEvent event) {
        // Only events of type QUESTION carry a question payload; other types are ignored. The
        // adapter is null until the first load, so events that arrive earlier are dropped.
        Question comment = null;
        if (Objects.equals(event.getType(), "QUESTION")) {
            JSONObject commentJson = JsonParser.INSTANCE.parseObject(event.getPayload());
            comment = new Question(commentJson);
        }

        QuestionsAdapter adapter = this.adapter;
        if (adapter != null && comment != null) {
            adapter.addQuestion(comment);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only once the view exists, since onEvent writes to the adapter behind the
        // list.
        EventBus.getDefault().register(this);
    }

    /**
     * Maps view ids to the views found under the current root; emptied by clearCache.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.session_questions;
    }

    // Looks up a view by id, caching the result
    public View getViewById(int id) {
        // Created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss, including a null cached for an id that is not in the layout, looks the view up
        // again.
        if (view == null) {
            View root = this.getView();
            // Before the view is created or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
    public void onContentHidden() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
