/*
 * Shows one feedback cycle: the self score, the current user's score and a per-topic score list,
 * plus a button to view responses or one to start a self-assessment. onCreate reads the feature id
 * and the cycle JSON from the fragment arguments and builds the repository and user service.
 * initViews styles the header and buttons, and initData wires their clicks. initViews2,
 * onContentShown and refresh all reach loadRatings, which asks the repository for the current
 * user's status in this cycle and hands it to bindRatings to fill the scores, rebuild the topic
 * list and choose which button shows. Views are looked up through a per-fragment cache that
 * onDestroyView empties.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.feedback.feedback_providers.FeedbackProvidersModalActivity;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.EvaluationSummary;
import io.aida.plato.models.TopicScoreList;
import io.aida.plato.models.User;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.ui.feedback.topics.FeedbackTopicAdapter;
import io.aida.plato.util.Action;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class FeedbackCycleFragment extends StarterFragment {
    /**
     * Read from the "feature_id" argument; it scopes the repository and is forwarded unchanged to
     * the responses screen.
     */
    private String featureId;
    private FeedbackRepository feedbackCyclesService;
    /**
     * Parsed from the "feedback_cycle" argument; its id feeds the status request and the
     * self-assessment link, and its JSON text is forwarded to the responses screen.
     */
    private ConversationSummary feedbackCycle;
    /**
     * Replaced by a new adapter on every bindRatings call, so each reload rebuilds the topic list
     * from scratch.
     */
    private FeedbackTopicAdapter adapter;
    /**
     * Created on first lookup. A lookup that finds no view stores null, so that id is searched
     * again on the next call.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void initViews2() {
        loadRatings();
    }

    @Override
    public void onContentShown() {
        // Re-runs the same login-guarded load each time the content is shown, so the scores
        // reflect the latest server state.
        loadRatings();
    }

    @Override
    public void refresh(ComponentEvent completion) {
        onContentShown();
    }

    @Override
    public void initData() {
        // The responses screen receives the level and the same two arguments this fragment read in
        // onCreate: the feature id and the cycle as JSON text.
        findViewCached(R.id.view_responses).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FeedbackProvidersModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.setLevel(getLevel());
            builder.putString("feature_id", featureId);
            builder.putString("feedback_cycle", feedbackCycle.toString());
            builder.apply();
            Activity activity = getActivity();
            // getActivity returns null if the fragment is detached when the click lands; nothing
            // is started in that case.
            if (activity != null) {
                activity.startActivity(intent);
            }
        });

        findViewCached(R.id.self_assess).setOnClickListener(v -> {
            // Only the dialog callback's success branch acts; it opens the self-assessment page
            // through ACTION_VIEW, so whichever app handles that URI shows it.
            ConfirmDialog.show(getActivity(), getLevel(),
                    getStrings().getString("feedback.title.self_assessment"),
                    getStrings().getString("feedback.message.self_assessment"),
                    new LoadCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            String id = feedbackCycle.getId();
                            User user = getUserService().getCurrentUser();
                            // The two %s slots are filled in order, first the cycle id and then
                            // the user's id: a cycle "c1" and user "u7" give
                            // feedback_cycle_id=c1&self_id=u7.
                            String path = String.format("https://feedback.example/feedback-cycle?feedback_cycle_id=%s&self_id=%s", id, user.getId());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(List<String> errors) {

                        }
                    }
            );
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_cycle;
    }
    public void onPrepare() {

    }

    @Override
    public void initViews() {
        getThemer().styleGradientCard(requireView());

        // The separator and the user's own score go in the first text list and the self score in
        // the second, so the theme can style the two scores apart.
        getThemer().styleSecondaryWithText(
                (RelativeLayout) findViewCached(R.id.header),
                kotlin.collections.CollectionsKt.listOf(new TextView[]{(TextView) findViewCached(R.id.sep), (TextView) findViewCached(R.id.overall_my_score)}),
                kotlin.collections.CollectionsKt.listOf((TextView) findViewCached(R.id.overall_self_score))
        );

        getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button) findViewCached(R.id.view_responses)));
        getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button) findViewCached(R.id.self_assess)));

        // Button labels come from the localized string provider rather than the layout, so they
        // follow the level's language.
        Button view_responses = (Button) findViewCached(R.id.view_responses);
        view_responses.setText(getStrings().getString("feedback.actions.view_response"));
        Button self_assess = (Button) findViewCached(R.id.self_assess);
        self_assess.setText(getStrings().getString("feedback.actions.self_evaluation"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding "feature_id" and "feedback_cycle";
        // extras is used without a null check.
        Bundle extras = getArguments();

        featureId = extras.getString("feature_id");
        JSONObject feedbackCycle = JsonParser.INSTANCE.parseObject(extras.getString("feedback_cycle"));
        this.feedbackCycle = new ConversationSummary(feedbackCycle);

        FragmentActivity activity = requireActivity();
        feedbackCyclesService = new FeedbackRepository(activity, featureId, getLevel());

        // The user service is set here, before any load, because loadRatings and the
        // self-assessment click both read the current user from it.
        setUserService(new UserApi(requireActivity(), getLevel()));

        // Tints the icon drawable to the card text colour of the current theme.
        ImageUtils.setIconColor(getContext(), R.drawable.faqs_more, getThemer().getTextOnCardColor());
    }

    private void loadRatings() {
        // The status request is made only inside the Action handed to the login guard, so it
        // depends on the guard calling execute.
        LoginGuard.requireLogin(getActivity(), getLevel(), new Action() {
            @Override
            public final void execute() {
                feedbackCyclesService.getCycleStatus(getUserService().getCurrentUser(),
                        feedbackCycle, new LoadCallback<EvaluationSummary>() {
                            @Override
                            public void onSuccess(EvaluationSummary data) {
                                bindRatings(data);
                            }

                            @Override
                            public void onFailure(List<String> errors) {
                                // On failure only a toast appears; showContent is not called, so
                                // the content stays hidden.
                                ToastUtils.show(getContext(), "Failed loading ratings");
                            }
                        });
            }
        });
    }

    private void bindRatings(EvaluationSummary evaluationSummary) {
        TextView overall_self_score = (TextView) findViewCached(R.id.overall_self_score);
        overall_self_score.setText(evaluationSummary.getSelfScore());
        TextView overall_my_score = (TextView) findViewCached(R.id.overall_my_score);
        overall_my_score.setText(evaluationSummary.getMyScore());

        FragmentActivity a = requireActivity();
        TopicScoreList topics = evaluationSummary.getTopics();
        Level level = getLevel();
        // The adapter takes the topic scores from this summary; wrapAdapter below wraps it before
        // it is attached to the list.
        adapter = new FeedbackTopicAdapter(a, topics, level);

        FragmentActivity context = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        RecyclerView list = (RecyclerView) findViewCached(R.id.list);
        list.setLayoutManager(layoutManager);

        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wrapAdapter(adapter));

        // A finished self-evaluation shows "view responses" and hides "self assess"; an unfinished
        // one does the opposite, so exactly one of them is visible here.
        if (evaluationSummary.isCompletedSelfEvaluation()) {
            Button view_responses = (Button) findViewCached(R.id.view_responses);
            view_responses.setVisibility(View.VISIBLE);

            Button self_assess = (Button) findViewCached(R.id.self_assess);
            self_assess.setVisibility(View.GONE);
        } else {
            Button view_responses = (Button) findViewCached(R.id.view_responses);
            view_responses.setVisibility(View.GONE);

            Button self_assess = (Button) findViewCached(R.id.self_assess);
            self_assess.setVisibility(View.VISIBLE);
        }

        // A closed cycle hides "self assess" whatever the check above chose, so a closed cycle
        // with no self-evaluation shows neither button.
        if (feedbackCycle.isClosed()) {
            Button self_assess = (Button) findViewCached(R.id.self_assess);
            self_assess.setVisibility(View.GONE);
        }

        // Content is revealed only after scores, list and buttons are bound.
        showContent();
    }

    // Looks a view up once and remembers it until the view is destroyed.
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is destroyed getView is null; null is returned
            // without caching, so a later call tries again.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    public void clearViewCache() {
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is destroyed keeps a recreated view from receiving
        // references to the old hierarchy.
        clearViewCache();
    }
}
