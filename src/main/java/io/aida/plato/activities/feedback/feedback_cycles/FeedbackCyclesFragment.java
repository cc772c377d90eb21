/*
 * Lists the published feedback cycles of the current user. onCreate reads the feature id from the
 * arguments and builds the repository. initViews2, onContentShown and refresh all call
 * loadFeedbackCycles, which runs inside the login guard, fetches the published cycles and, if the
 * view still exists, shows them through a fresh FeedbackCyclesAdapter. Only refresh passes a
 * completion event, which is finished after either success or failure. View lookups go through a
 * per-fragment cache that onDestroyView empties.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.ConversationSummaryList;
import io.aida.plato.models.User;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.HashMap;
import java.util.List;

public final class FeedbackCyclesFragment extends StarterFragment {
    private String featureId;
    private FeedbackRepository feedbackCyclesService;
    private FeedbackCyclesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void initViews2() {
        // No caller waits on the initial load, so no completion event is passed.
        loadFeedbackCycles(null);
    }

    @Override
    public void onContentShown() {
        loadFeedbackCycles(null);
    }

    @Override
    public void refresh(ComponentEvent completionEvent) {
        // The event is passed through so the caller learns when the reload has ended.
        loadFeedbackCycles(completionEvent);
    }

    @Override
    public void initData() {
        getSubscriptions().register(this, getThemer());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_cycles;
    }
    public void onPrepare() {
    }

    @Override
    public void initViews() {
        getThemer().styleGradientCard(requireView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // The fragment must be created with arguments holding "feature_id"; extras is used without
        // a null check.
        featureId = extras.getString("feature_id");

        FragmentActivity activity = requireActivity();
        feedbackCyclesService = new FeedbackRepository(activity, featureId, getLevel());
    }

    // ******************** Helpers ********************//

    private void loadFeedbackCycles(ComponentEvent completion) {
        LoginGuard.requireLogin(getActivity(), getLevel(), new Action() {
            @Override
            public final void execute() {
                feedbackCyclesService.getPublishedCycles(getUserService().getCurrentUser(), new LoadCallback<ConversationSummaryList>() {
                    @Override
                    public void onSuccess(ConversationSummaryList data) {
                        // The load can end after the view is gone; the list is then not shown.
                        if (isViewReady()) {
                            showFeedbackCycles(data);
                        }
                        // The event is finished whether or not the list was shown, so a refresh
                        // caller is never left waiting after a successful reply.
                        if (completion != null) {
                            completion.finish();
                        }
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        // Failure also finishes the event after the toast, matching the success
                        // path.
                        ToastUtils.show(getActivity(), "Failed to load feedback Cycles");
                        if (completion != null) {
                            completion.finish();
                        }
                    }
                });
            }
        });
    }

    private void showFeedbackCycles(ConversationSummaryList feedbackCycles) {
        FragmentActivity a = requireActivity();
        User currentUser = getUserService().getCurrentUser();
        Level level = getLevel();
        // A new adapter is built on each load, carrying the current user so every row's score
        // request is made for that user.
        adapter = new FeedbackCyclesAdapter(a, featureId, currentUser, feedbackCycles, level);

        FragmentActivity context = getActivity();
        layoutManager = new LinearLayoutManager(context);

        RecyclerView list = (RecyclerView) findViewCached(R.id.list);
        list.setLayoutManager(layoutManager);

        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wrapAdapter(adapter));
        // Content is revealed only once the list has its adapter.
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
            if (root == null) {
                // Before the view exists or after it is destroyed getView is null; null is
                // returned without caching, so a later call tries again.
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
        // Emptying the cache keeps a recreated view from receiving references to the old
        // hierarchy.
        clearViewCache();
    }
}
