/*
 * Shows the polls of one feature, picked by the "feature_id" fragment argument. onCreate resolves
 * that feature's config into a PollsConfig and creates the PollFeature service; initViews2 then
 * runs loadPolls, which loads the list asynchronously and installs a layout manager, adapter and
 * paging scroll listener on the RecyclerView. onContentShown calls refresh, which fetches from the
 * remote and reruns loadPolls when the result differs from pollsData. Views come from a cache that
 * is emptied in onDestroyView, and the EventBus registration made in onViewCreated is removed
 * there too. Poll events from the bus update single rows through the adapter.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.app.R;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.models.User;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PollsFragment extends StarterFragment {

    /**
     * Set in onCreate from the arguments; loadPolls and onCreate throw if it is null.
     */
    private String featureId;

    private PollFeature pollsService;

    /**
     * Starts empty and is replaced by every loaded list; refresh compares fetched data against it.
     */
    private PollList pollsData = new PollList();

    private PollsConfig pollsConfig;

    private LinearLayoutManager layoutManager;

    private PollsAdapter pollsAdapter;

    /**
     * Kept so the previous scroll listener can be removed before a new one is added; otherwise
     * each reload would stack another listener on the list.
     */
    private GenericPagingListener currentPagingListener;

    /**
     * Maps view ids to views found under the fragment's root.
     */
    private HashMap viewCache;

    private void loadPolls() {
        // When the view is not ready, nothing is loaded and the list keeps its current adapter.
        if (isViewReady()) {
            pollsService.loadAsync(new FragmentCallback<PollList>(this) {
                @Override
                public void onResult(boolean skipped, PollList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    pollsData = data;
                    layoutManager = new LinearLayoutManager(PollsFragment.this.getActivity());
                    // The listener gets the same layout manager that is set on the list just
                    // below.
                    GenericPagingListener pagingListener = new GenericPagingListener(pollsService, PollsFragment.this.getView(), layoutManager, false, "", MapsKt.emptyMap());
                    FragmentActivity activity = PollsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    PollList polls = pollsData;
                    View rootView = PollsFragment.this.requireView();
                    Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
                    Level level = PollsFragment.this.getLevel();
                    String id = featureId;
                    // Throws if onCreate did not get a feature id.
                    Intrinsics.checkNotNull(id);
                    pollsAdapter = new PollsAdapter(activity, polls, pagingListener, rootView, level, id);
                    RecyclerView list = (RecyclerView) PollsFragment.this.getCachedView(ResourceIds.list);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(true);
                    list = (RecyclerView) PollsFragment.this.getCachedView(ResourceIds.list);
                    PollsAdapter adapter = pollsAdapter;
                    Intrinsics.checkNotNull(adapter);
                    list.setAdapter(PollsFragment.this.wrapAdapter(adapter));
                    // Detaches the listener from the previous load before attaching the new one.
                    if (currentPagingListener != null) {
                        ((RecyclerView) PollsFragment.this.getCachedView(ResourceIds.list)).removeOnScrollListener(currentPagingListener);
                    }
                    currentPagingListener = pagingListener;
                    ((RecyclerView) PollsFragment.this.getCachedView(ResourceIds.list)).addOnScrollListener(pagingListener);
                    // The progress indicator is hidden only after the list has its adapter and
                    // listener.
                    PollsFragment.this.fadeOutProgress();
                }
            });
        }
    }


    @Override
    protected void initViews2() {
        this.loadPolls();
    }

    @Override
    public void onContentShown() {
        // A no-op event, so refresh's call to done has no effect here.
        ComponentEvent event = new ComponentEvent() {
            @Override
            public void done() {
            }
        };
        this.refresh(event);
    }

    @Override
    public void refresh(ComponentEvent event) {
        // On success the caller's event is completed first, whether or not the list is rebuilt.
        pollsService.fetchRemote(new LoadCallback<PollList>() {
            @Override
            public void onSuccess(PollList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (event != null) {
                    event.done();
                }

                // Rebuilds only while the view exists and only when the areEqual test on the held and
                // fetched lists is false.
                if (PollsFragment.this.isViewReady() && !Intrinsics.areEqual(pollsData, data)) {
                    loadPolls();
                }

            }

            @Override
            public void onFailure(List<String> messages) {
            }
        });
    }

    @Override
    public void initData() {
        getSubscriptions().register(this, getThemer());
        ((FloatingActionButton) getCachedView(ResourceIds.new_poll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The new-poll screen receives the level and this feature's id, which are added
                // through the builder and committed before launch.
                Intent intent = new Intent(PollsFragment.this.getContext(), NewPollModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.putLevel(PollsFragment.this.getLevel());
                intentBuilder.putExtra("feature_id", featureId);
                intentBuilder.commit();
                Activity activity = PollsFragment.this.getActivity();
                // With no attached activity, the click does nothing.
                if (activity != null) {
                    activity.startActivity(intent);
                }

            }
        });
    }

    @Override
    public void initViews() {
        RecyclerViews.disableChangeAnimations((RecyclerView) getCachedView(ResourceIds.list));
    }

    @Override
    public void applyTheme() {
        ColorTheme themer = getThemer();
        View view = requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        themer.styleGradientCard(view);
        FloatingActionButton button = (FloatingActionButton) this.getCachedView(ResourceIds.new_poll);
        button.setColorNormal(this.getThemer().accentColor());
        Activity activity = this.getActivity();
        // The plus icon is tinted with the theme's secondary color; resources are null when no
        // activity is attached.
        BitmapDrawable fabIcon = new BitmapDrawable(activity != null ? activity.getResources() : null, ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.plus_black, this.getThemer().secondaryColor()));
        button.setIconDrawable(fabIcon);
        // Admins always see the new poll button, other users only when the feature allows it
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void perform() {
                User loggedInUser = PollsFragment.this.getUserService().getCurrentUser();
                // Throws if the logged-in branch runs without a current user.
                Intrinsics.checkNotNull(loggedInUser);
                // For example, a non-admin with allow_all_users false gets GONE; the same user
                // with it set to true gets VISIBLE.
                if (!loggedInUser.isAdmin() && !pollsConfig.getAllowAllUsers()) {
                    FloatingActionButton newPollFab = (FloatingActionButton) PollsFragment.this.getCachedView(ResourceIds.new_poll);
                    Intrinsics.checkNotNullExpressionValue(newPollFab, "new_poll");
                    newPollFab.setVisibility(View.GONE);
                } else {
                    FloatingActionButton newPollFab = (FloatingActionButton) PollsFragment.this.getCachedView(ResourceIds.new_poll);
                    Intrinsics.checkNotNullExpressionValue(newPollFab, "new_poll");
                    newPollFab.setVisibility(View.VISIBLE);
                }

            }
        }, new Action() {
            @Override
            public final void perform() {
                // Logged-out users never see the button.
                FloatingActionButton newPollFab = (FloatingActionButton) PollsFragment.this.getCachedView(ResourceIds.new_poll);
                Intrinsics.checkNotNullExpressionValue(newPollFab, "new_poll");
                newPollFab.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.polls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Throws if the fragment was created without arguments.
        Intrinsics.checkNotNull(arguments);
        this.featureId = arguments.getString("feature_id");
        Level level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The feature is looked up among the app's features in the level's database; a missing id
        // throws at the check below.
        FeatureList features = level.createDatabase(activity).getApp().getFeatures();
        String id = this.featureId;
        Intrinsics.checkNotNull(id);
        Feature appFeature = features.getFeatureById(id);
        Intrinsics.checkNotNull(appFeature);
        JsonAccessor featureConfig = appFeature.getFeatureConfig();
        // A null feature config still yields a PollsConfig that returns default values.
        this.pollsConfig = new PollsConfig(featureConfig);
        FragmentActivity serviceActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(serviceActivity, "requireActivity()");
        String serviceFeatureId = this.featureId;
        Intrinsics.checkNotNull(serviceFeatureId);
        this.pollsService = new PollFeature(serviceActivity, serviceFeatureId, this.getLevel());
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onViewCreated, so a destroyed view receives no more bus
        // events.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Drops views belonging to the destroyed view; later lookups search the new root.
        this.clearCache();
    }

    public final void onEvent(PostEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only events whose type equals the poll event type are handled; the payload is parsed
        // into a Poll.
        if (Intrinsics.areEqual(event.getType(), Poll.COMPANION.getEventType())) {
            Poll poll = new Poll(JsonParser.INSTANCE.parseObject(event.getPayload()));
            PollsAdapter adapter = this.pollsAdapter;
            // Events that arrive before the first load has created an adapter are dropped.
            if (adapter != null) {
                adapter.updateItem(poll);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    // Looks up a view by id and keeps it until clearCache() is called
    public View getCachedView(int id) {
        // The map is created on first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View target = (View) this.viewCache.get(id);
        if (target == null) {
            View parent = this.getView();
            // Without a root view it returns null and caches nothing.
            if (parent == null) {
                return null;
            }

            target = parent.findViewById(id);
            // A null result is also stored, but since get then returns null, the next call
            // searches again.
            this.viewCache.put(id, target);
        }

        return target;
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * These static helpers read and write the fragment's private state for other callers.
     */
    public static final PollsAdapter getPollsAdapter(PollsFragment fragment) {
        return fragment.pollsAdapter;
    }

    public static final String getFeatureId(PollsFragment fragment) {
        return fragment.featureId;
    }

    public static final LinearLayoutManager getLayoutManager(PollsFragment fragment) {
        return fragment.layoutManager;
    }

    public static final Level getLevel(PollsFragment fragment) {
        return fragment.getLevel();
    }

    public static final PollList getPollsData(PollsFragment fragment) {
        return fragment.pollsData;
    }

    /**
     * Throws UninitializedPropertyAccessException if read before onCreate has set the config.
     */
    public static final PollsConfig getPollsConfig(PollsFragment fragment) {
        PollsConfig config = fragment.pollsConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsConfig");
            throw null;
        }

        return config;
    }

    /**
     * Throws UninitializedPropertyAccessException if read before onCreate has created the service.
     */
    public static final PollFeature getPollsService(PollsFragment fragment) {
        PollFeature service = fragment.pollsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsService");
            throw null;
        }

        return service;
    }

    public static final UserApi getUserService(PollsFragment fragment) {
        return fragment.getUserService();
    }

    public static final void fadeOutProgress(PollsFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void setPollsAdapter(PollsFragment fragment, PollsAdapter adapter) {
        fragment.pollsAdapter = adapter;
    }

    /**
     * Goes through loadPolls, so it does nothing while the view is not ready.
     */
    public static final void reloadPolls(PollsFragment fragment) {
        fragment.loadPolls();
    }

    public static final void setLayoutManager(PollsFragment fragment, LinearLayoutManager manager) {
        fragment.layoutManager = manager;
    }

    public static final void setPollsData(PollsFragment fragment, PollList data) {
        fragment.pollsData = data;
    }
}
