/*
 * Shows the user's notifications as a paged RecyclerView list and marks them as read after a
 * remote refresh. onCreate reads "feature_id" and builds the UserNotificationsFeature that every
 * load goes through. initViews2 loads the list asynchronously and builds the first adapter. When
 * content is shown, refresh(ComponentEvent) fetches remote data, loads again, sends an
 * unread=false update, posts NavigateToFeature and rebuilds the adapter. The fragment is
 * registered on the greenrobot EventBus from onViewCreated until onDestroyView.
 */
package io.aida.plato.notifications;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.navigation.NavigateToFeature;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.posts.PostDeletedEvent;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.FeedPostList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.UnreadStatus;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.NotificationsFeature;
import io.aida.plato.repository2.UserNotificationsFeature;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.MapsKt;

public final class NotificationsFragment extends StarterFragment {

    private View loadingContainer;
    private RecyclerView list;
    private UserNotificationsFeature timelineService;
    private NotificationsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String featureId;
    private HashMap viewCache;
    /**
     * The scroll listener currently attached to list. setupRecycler keeps it here so the next
     * rebuild can detach it first; without that, each rebuild would add one more paging listener
     * to the same list.
     */
    private GenericPagingListener pagingListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.my_notifcations;
    }

    @Override
    public void initData() {
        getSubscriptions().register(this, getThemer());
    }

    @Override
    public void initViews() {
        loadingContainer = requireView().findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        list = requireView().findViewById(R.id.list);
    }

    @Override
    public void refresh() {
        getThemer().styleGradientCard(requireView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Java asserts only run when assertions are enabled, which is normally not the case on
        // Android, so a missing arguments bundle shows up as a NullPointerException on the next
        // line instead.
        assert args != null;
        featureId = args.getString("feature_id");
        Level level = getLevel();
        FragmentActivity activity = requireActivity();
        PlatoApp app = level.createDatabase(requireActivity()).getPlatoApp();
        app.getFeature(featureId);
        timelineService = new UserNotificationsFeature(activity, featureId, level);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so each view lifetime registers exactly
        // once; greenrobot EventBus rejects registering a subscriber that is already registered.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews2() {

        // The isSuccess flag is not checked, so the recycler is built and the progress hidden even
        // when the load fails.
        timelineService.loadAsync(new FragmentCallback<FeedPostList> (NotificationsFragment.this){
            @Override
            public void onResult(boolean isSuccess, FeedPostList timelineItems) {
                // setupRecycler reads this field when it attaches the list, so the field must be
                // assigned before that call.
                layoutManager = new LinearLayoutManager(getActivity());
                setupRecycler(timelineItems);
                fadeOutProgress();

            }
        });

    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    protected void onContentReady() {
        getUserService().getCurrentUser();
    }

    @Override
    public void onContentShown() {
        // Passes an event that does nothing, so refresh always gets a non-null callback on this
        // path.
        refresh(new ComponentEvent() {
            @Override
            public void execute() {

            }
        });
    }

    @Override
    public void refresh(ComponentEvent event) {
        final ComponentEvent callback = event;
        // The caller's callback runs on both failure and success, before any reload. This lets the
        // caller finish its own state, such as a refresh spinner, whatever happens next.
        timelineService.fetchRemote(new LoadCallback<FeedPostList>() {
            @Override
            public void onFailure(List<String> errors) {
                if (callback != null)
                    callback.execute();
            }

            @Override
            public void onSuccess(FeedPostList data) {
                if (callback != null)
                    callback.execute();
                // Reads the list again through loadAsync instead of rendering the fetched data
                // directly, so the rebuilt adapter shows what the feature's load returns.
                timelineService.loadAsync(new FragmentCallback<FeedPostList> (NotificationsFragment.this) {
                    @Override
                    public void onResult(boolean isSuccess, FeedPostList data) {
                        FragmentActivity activity = requireActivity();
                        BaseRemoteRepository <UnreadStatus>repository = new NotificationsFeature(activity, featureId, getLevel());
                        // Mark the notifications as read
                        String json = new JsonObjectBuilder().add("unread", false).build().toString();
                        // The JSON is {"unread":false}, passed to the notifications repository's
                        // parseJson for this featureId.
                        repository.parseJson(json);
                        de.greenrobot.event.EventBus.getDefault().post(new NavigateToFeature(featureId));
                        setupRecycler(data);
                    }
                });
            }
        });
    }

    /**
     * Builds a new adapter from the given items and puts it on the list. layoutManager and
     * featureId must already be set. requireView and requireActivity throw if the fragment has
     * no view or activity.
     */
    private void setupRecycler(FeedPostList timelineItems) {
        // This listener pages through timelineService with an empty string and an empty map as its
        // extra arguments. It is created per rebuild and replaces the one held in pagingListener
        // below.
        GenericPagingListener listener = new GenericPagingListener<>(timelineService, getView(), layoutManager, false, "", MapsKt.emptyMap());
        FragmentActivity activity = requireActivity();
        Level level = getLevel();
        assert featureId != null;
        adapter = new NotificationsAdapter(activity, level, featureId, timelineItems, listener, getLocaliser(), requireView());
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(false);
        list.setAdapter(wrapAdapter(adapter));
        // Detaches the previous rebuild's listener, if any, before the new one is added.
        if (pagingListener != null)
            list.removeOnScrollListener(pagingListener);
        list.addOnScrollListener(listener);
        pagingListener = listener;
        RecyclerViews.disableChangeAnimations(list);
    }

    @Override
    public void clearCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    public final void onEvent(PostEvent event) {
    }

    public final void onEvent(PostDeletedEvent event) {
    }

}
