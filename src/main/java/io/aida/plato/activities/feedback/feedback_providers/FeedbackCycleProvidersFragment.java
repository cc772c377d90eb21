/*
 * Shows one feedback provider's answers within a feedback cycle as a list of topic cards. onCreate
 * rebuilds the feature id, cycle and provider from JSON strings in the fragment arguments and
 * builds a FeedbackRepository from them. loadResponses then waits for a logged-in user and asks
 * the repository for that provider's responses. On success, setupAdapter attaches a
 * FeedbackTopicResponsesAdapter to the list view. Views are found through getCachedView, whose
 * cache is emptied when the view is destroyed so lookups after recreation reach the new view
 * hierarchy.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.TopicAnswersSummaryList;
import io.aida.plato.models.FeedbackProvider;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackCycleProvidersFragment extends StarterFragment {

    private LinearLayoutManager layoutManager;
    /**
     * Maps a view id to the View found under the current root; created lazily by getCachedView and
     * emptied by clearCache.
     */
    private HashMap viewCache;

    private FeedbackTopicResponsesAdapter responsesAdapter;


    private String featureId;
    private ConversationSummary feedbackCycle;
    private FeedbackProvider feedbackProvider;

    private FeedbackRepository cyclesService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three arguments are required: getArguments() must be non-null, and each checkNotNull
        // throws NullPointerException if its key is missing. The launching code must therefore put
        // feature_id, feedback_cycle and feedback_provider.
        Bundle extras = this.getArguments();

        String featureId = extras.getString("feature_id");
        Intrinsics.checkNotNull(featureId);
        this.featureId = featureId;

        String feedbackCycleJson = extras.getString("feedback_cycle");
        Intrinsics.checkNotNull(feedbackCycleJson);
        this.feedbackCycle = new ConversationSummary(JsonParser.INSTANCE.parseObject(feedbackCycleJson));

        String feedbackProviderJson = extras.getString("feedback_provider");
        Intrinsics.checkNotNull(feedbackProviderJson);
        this.feedbackProvider = new FeedbackProvider(JsonParser.INSTANCE.parseObject(feedbackProviderJson));

        // Built once here, so every later load in this fragment reuses the same repository bound
        // to this feature and level.
        this.cyclesService = new FeedbackRepository(requireActivity(), this.featureId, this.getLevel());

    }




    /**
     * Called from both initViews2 and onContentShown, and through refresh(event). Each call issues
     * a fresh request, and a successful result replaces the adapter rather than merging into it.
     */
    private final void loadResponses() {
        LoginGuard.requireLogin(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void execute() {
                User user = getUserService().getCurrentUser();
                Intrinsics.checkNotNull(user);
                // Runs inside the login guard's action, so a current user is expected here.
                // checkNotNull turns a missing user into an immediate NullPointerException.
                cyclesService.getProviderResponses(user, feedbackCycle, feedbackProvider, new LoadCallback<TopicAnswersSummaryList>() {
                    @Override
                    public void onFailure(List<String> errorMessages) {
                        // On failure the list is left as it was and only a fixed toast is shown;
                        // the returned error messages are not displayed.
                        ToastUtils.showInfoToast(getActivity(), "Failed to load feedback Cycles");
                    }

                    @Override
                    public void onSuccess(TopicAnswersSummaryList data) {
                        setupAdapter(data);
                    }

                });
            }
        });
    }

    /**
     * This only does work while the fragment's view exists. Without a root view it returns without
     * touching the list.
     */
    private final void setupAdapter(TopicAnswersSummaryList responses) {
        if (this.getView() == null) {
            return;
        }
        FragmentActivity activity = this.requireActivity();
        String featureId = this.featureId;
        User user = this.getUserService().getCurrentUser();
        Intrinsics.checkNotNull(user);
        Level level = this.getLevel();
        this.responsesAdapter = new FeedbackTopicResponsesAdapter(activity, featureId, user, responses, level);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        // The same list is fetched from getCachedView three times, which returns the cached
        // instance each time, so all settings land on one RecyclerView.
        RecyclerView list = (RecyclerView) this.getCachedView(ResourceIds.list);
        list.setLayoutManager(this.layoutManager);
        ((RecyclerView) this.getCachedView(ResourceIds.list)).setHasFixedSize(true);
        list = (RecyclerView) this.getCachedView(ResourceIds.list);
        list.setAdapter(this.wrapAdapter(this.responsesAdapter));
        // The progress indicator is faded out only when a successful load reaches this point. On
        // failure, or with no view, it stays as it was.
        this.fadeOutProgress();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_cycle_providers;
    }

    @Override
    protected void initViews2() {
        this.loadResponses();
    }

    @Override
    public void onContentShown() {
        this.loadResponses();
    }

    @Override
    public void refresh(ComponentEvent event) {
        this.onContentShown();
    }

    // Looks up views by id once and caches them
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A cached null looks the same as a missing key, so an id not found under the root is
        // searched again on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // With no root view, null is returned and nothing is cached.
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void refresh() {
        this.getThemer().styleGradientCard(this.requireView());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing them keeps a recreated view
        // from being served stale children.
        clearCache();
    }
}
