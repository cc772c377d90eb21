/*
 * Lists the providers of one feedback cycle. onCreate reads the feature id and the cycle JSON and
 * builds the FeedbackRepository. initViews2, onContentShown and refresh(ComponentEvent) all go to
 * loadProviders, which runs behind LoginGuard.requireLogin and fetches providers for the current
 * user. If the view still exists, it builds a FeedbackProvidersAdapter and fades out the progress.
 * Views are found through an id cache that onDestroyView clears.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.FeedbackScoreRecordList;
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

/**
 * Lists the providers of one feedback cycle with their scores. Tapping a provider opens that
 * provider's responses. The data is loaded after a login check.
 */
public final class FeedbackCycleProvidersFragment2 extends StarterFragment {

    /**
     * Created on first use by getCachedView and cleared in onDestroyView, so a recreated view
     * never gets views from the old one.
     */
    private HashMap<Integer, View> viewCache;
    private FeedbackProvidersAdapter providersAdapter;
    private String featureId;
    private ConversationSummary feedbackCycle;
    private FeedbackRepository cyclesService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "feature_id" and "feedback_cycle" (the cycle's JSON) are required.
        Bundle extras = this.getArguments();
        this.featureId = extras.getString("feature_id");
        // Parsed once here and reused for every load and every adapter built.
        this.feedbackCycle = new ConversationSummary(JsonParser.INSTANCE.parseObject(extras.getString("feedback_cycle")));
        this.cyclesService = new FeedbackRepository(requireActivity(), this.featureId, this.getLevel());
    }

    private void loadProviders() {
        // The fetch runs inside the Action given to LoginGuard, so it waits on the login check.
        LoginGuard.requireLogin(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void execute() {
                // The current user is read inside the action, after the login check, not before
                // it.
                User user = getUserService().getCurrentUser();
                cyclesService.getProviders(user, feedbackCycle, new LoadCallback<FeedbackScoreRecordList>() {
                    @Override
                    public void onFailure(List<String> errorMessages) {
                        // A failure only shows a toast. The progress is not faded out and the list
                        // keeps whatever it showed.
                        ToastUtils.showInfoToast(getActivity(), "Failed to load feedback providers");
                    }

                    @Override
                    public void onSuccess(FeedbackScoreRecordList data) {
                        // A reply that arrives after the view is gone is dropped.
                        if (isViewReady()) {
                            setupAdapter(data);
                        }
                    }
                });
            }
        });
    }

    private void setupAdapter(FeedbackScoreRecordList providers) {
        User user = this.getUserService().getCurrentUser();
        // A new adapter is built on every successful load, so each reload replaces the list
        // contents instead of updating them.
        this.providersAdapter = new FeedbackProvidersAdapter(this.requireActivity(), this.featureId, user, this.feedbackCycle, providers, this.getLevel());
        RecyclerView list = (RecyclerView) this.getCachedView(ResourceIds.list);
        list.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        list.setHasFixedSize(true);
        list.setAdapter(this.wrapAdapter(this.providersAdapter));
        this.fadeOutProgress();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_cycle_providers;
    }

    @Override
    protected void initViews2() {
        this.loadProviders();
    }

    @Override
    public void onContentShown() {
        // Loads again each time the content is shown, on top of the load started from initViews2.
        this.loadProviders();
    }

    @Override
    public void refresh(ComponentEvent event) {
        // Every component event just repeats onContentShown; the event itself is not read.
        this.onContentShown();
    }

    // Looks up views by id once and caches them until the view is destroyed.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        // For example, the first call with ResourceIds.list finds the view and stores it, and
        // later calls return the stored view. A null result is stored too, but get then returns
        // null, so a missing id is searched for again on each call.
        View view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // With no view, nothing is cached, so a later call can still fill the cache.
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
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
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
