/*
 * Shows the user's organisations for a container app as two three-column grids, one for active
 * ("my") entries and one for inactive ("demo") entries, plus a search mode that looks up a single
 * organisation by an upper-cased code and a QR-scan path that joins an organisation by the scanned
 * code. onCreate builds the repositories and settings from the "feature_id" argument, and initData
 * wires the search controller. initViews2 and onContentShown start the organisation loads, and
 * every successful result is redrawn through showOrganisations. The organisations field collects
 * every organisation seen and decides whether a joined one is saved. Views are looked up through
 * findCachedView, whose cache is cleared in onDestroyView.
 */
package io.aida.plato.container.myevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.agenda.SearchQueryEvent;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.CoverItem;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.CoverItemList;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.MyEventsFeature;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.data.loader.BaseItemFeature;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.collections.MapsKt;

public final class MyEventsFragment extends StarterFragment {

    /**
     * Collects each organisation passed to showOrganisations, skipping ones hasOrganisation
     * already matches; it is never cleared here, so it grows across reloads, and joinOrganisation
     * consults it to decide whether to save a newly joined organisation.
     */
    private final PlatoAppList organisations = new PlatoAppList();

    /**
     * Set when a lone organisation has been auto-launched, so the auto-launch in showOrganisations
     * fires at most once per fragment instance.
     */
    private boolean autoLaunched;

    /**
     * Read from the "feature_id" argument in onCreate; it selects the feature config and the
     * MyEventsFeature source, and is handed to each adapter.
     */
    public String featureId;

    public OrganisationRepository organisationsService;

    public OrganisationFeature subOrganisationsService;

    public SearchController searchableComponent;

    public MyEventsFeature containerMyEventsService;

    /**
     * Built in onCreate from the feature's config; it decides search visibility, auto-launch of a
     * single organisation and the extra create entry in the grid.
     */
    public SearchSettings containerMyEventsConfig;

    /**
     * Current organisation captured in onCreate; loadSubOrganisations branches on its app type.
     */
    public PlatoApp container;

    /**
     * Last cover list received from fetchRemote, compared with each new result so the cover image
     * is only reset when the list changes.
     */
    private CoverItemList currentData = new CoverItemList();

    public final CoverItemList getCurrentData() {
        return currentData;
    }

    public final void setCurrentData(CoverItemList currentData) {
        this.currentData = currentData;
    }

    public final OrganisationRepository getOrganisationsService() {
        return this.organisationsService;
    }

    public final OrganisationFeature getSubOrganisationsService() {
        return subOrganisationsService;
    }

    public final SearchController getSearchableComponent() {
        return this.searchableComponent;
    }

    /**
     * Null until showOrganisations has drawn a non-empty active list, which is why refresh checks
     * it before notifying.
     */
    public final OrganisationAdapter getSubOrganisationsGridAdapter() {
        return this.subOrganisationsGridAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "feature_id"; every service below depends on it or on the
        // current level.
        Bundle arguments = this.getArguments();
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        this.organisationsService = new OrganisationRepository(activity, level);
        FragmentActivity featureActivity = this.requireActivity();
        String organisationId = this.getLevel().getOrganisationId();
        Level featureLevel = this.getLevel();
        // The sub-organisation source is scoped to the organisation id of this fragment's level.
        subOrganisationsService = new OrganisationFeature(featureActivity, organisationId, featureLevel);
        FragmentActivity eventsActivity = this.requireActivity();
        Level eventsLevel = this.getLevel();
        this.containerMyEventsService = new MyEventsFeature(eventsActivity, this.featureId, eventsLevel);
        PlatoApp currentOrganisation = this.organisationsService.getCurrentOrganisation();
        this.container = currentOrganisation;
        // The feature may be missing from the current organisation, in which case SearchSettings
        // is built with a null config.
        Feature feature = currentOrganisation.getFeature(this.featureId);
        JsonAccessor config = feature != null ? feature.getFeatureConfig() : null;
        this.containerMyEventsConfig = new SearchSettings(config);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // The search component is shown or hidden purely from the config; the controller below is
        // set up in both cases.
        if (this.containerMyEventsConfig.isShowSearch()) {
            View searchView = this.findCachedView(ResourceIds.search_component);
            searchView.setVisibility(View.VISIBLE);
        } else {
            View searchView = this.findCachedView(ResourceIds.search_component);
            searchView.setVisibility(View.GONE);
        }

        SearchController controller = new SearchController();
        this.searchableComponent = controller;
        // The listener swaps between the normal content (cover image, "my" header and grid) and
        // the search list, and forwards queries and scan requests.
        controller.setup(this.getActivity(), this.getView(), this.getThemer(), Boolean.TRUE, 1000, new SearchListener() {
            @Override
            protected void onSearchOpened() {
                ImageView coverImage = (CoverImageView) MyEventsFragment.this.findCachedView(ResourceIds.cover_image);
                coverImage.setVisibility(View.GONE);
                RecyclerView list = (RecyclerView) MyEventsFragment.this.findCachedView(ResourceIds.list);
                list.setVisibility(View.GONE);
                TextView myEvents = (TextView) MyEventsFragment.this.findCachedView(ResourceIds.my_events);
                myEvents.setVisibility(View.GONE);
                RecyclerView searchList = (RecyclerView) MyEventsFragment.this.findCachedView(ResourceIds.search_list);
                searchList.setVisibility(View.VISIBLE);
                // The search list is replaced by an empty one on opening, so results from an
                // earlier query are not shown.
                MyEventsFragment.showSearchResults(MyEventsFragment.this, new PlatoAppList());
            }

            @Override
            protected void onSearchClosed() {
                // Closing posts an empty query on the default EventBus so subscribers see the
                // search cleared before the normal content returns.
                de.greenrobot.event.EventBus.getDefault().post(new SearchQueryEvent(""));
                ImageView coverImage = (CoverImageView) MyEventsFragment.this.findCachedView(ResourceIds.cover_image);
                coverImage.setVisibility(View.VISIBLE);
                TextView myEvents = (TextView) MyEventsFragment.this.findCachedView(ResourceIds.my_events);
                myEvents.setVisibility(View.VISIBLE);
                RecyclerView list = (RecyclerView) MyEventsFragment.this.findCachedView(ResourceIds.list);
                list.setVisibility(View.VISIBLE);
                RecyclerView searchList = (RecyclerView) MyEventsFragment.this.findCachedView(ResourceIds.search_list);
                searchList.setVisibility(View.GONE);
                // Unlike loadSubOrganisations, this reload draws every result it receives, local
                // or remote.
                MyEventsFragment.this.getSubOrganisationsService().loadItems(new FragmentCallback<PlatoAppList>(MyEventsFragment.this) {
                    @Override
                    protected void onResult(boolean isLocalCall, PlatoAppList data) {
                        MyEventsFragment.showSubOrganisations(MyEventsFragment.this, data);
                    }
                });
            }

            @Override
            protected void onQuery(String s) {
                de.greenrobot.event.EventBus.getDefault().post(new SearchQueryEvent(s));
                OrganisationRepository repository = MyEventsFragment.this.getOrganisationsService();
                // Codes are upper-cased before lookup, so "abc12" is searched as "ABC12"; the
                // single match is shown as a one-row list, and failures leave the previous results
                // in place.
                String code = s.toUpperCase();
                repository.loadSubOrganisations(code, new LoadCallback<PlatoApp>() {
                    @Override
                    public void onSuccess(PlatoApp data) {
                        // The lookup can finish after the view is gone, so results are dropped
                        // unless the view is still ready.
                        if (MyEventsFragment.this.isViewReady()) {
                            PlatoAppList results = new PlatoAppList();
                            results.add(data);
                            MyEventsFragment.showSearchResults(MyEventsFragment.this, results);
                        }
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                    }
                });
            }

            @Override
            protected Bitmap createQrIcon(Context context, ColorTheme themer) {
                return ImageUtils.getTintedBitmap(context, R.drawable.qr, themer.linkColor());
            }

            @Override
            protected void onScanRequested(SearchController searchableComponent) {
                Intent intent = new Intent(MyEventsFragment.this.getActivity(), ScanQrCodeModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                // The scanner activity receives this fragment's level so it runs in the same
                // context.
                builder.putLevel(MyEventsFragment.getContext2(MyEventsFragment.this));
                builder.apply();
                // The scanned code comes back in onActivityResult under request code 1010
                MyEventsFragment.this.startActivityForResult(intent, 1010);
            }
        });
        // Registers this fragment with its theme subscriptions once the search controller exists.
        this.getSubscriptions().register(this, this.getThemer());
    }

    @Override
    public void refresh() {
        ColorTheme themer = this.getThemer();
        View view = this.requireView();
        // No cards are styled, only the two section headers.
        ArrayList cards = new ArrayList<>();
        List headers = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.my_events),
                (TextView) this.findCachedView(ResourceIds.demo_events)});
        themer.styleCardWithText(view, cards, headers);
        ColorTheme loadingThemer = this.getThemer();
        LinearLayout loadingContainer = (LinearLayout) this.findCachedView(ResourceIds.loading_container);
        List loadingTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.loading_text)});
        loadingThemer.styleCardAll(loadingContainer, loadingTexts, new ArrayList<>());
        TextView myEvents = (TextView) this.findCachedView(ResourceIds.my_events);
        // Header texts come from the localiser, so they follow the active language on every
        // refresh.
        myEvents.setText(this.getLocaliser().translate("container.labels.my_apps"));
        TextView demoEvents = (TextView) this.findCachedView(ResourceIds.demo_events);
        demoEvents.setText(this.getLocaliser().translate("container.labels.demo_apps"));
    }

    @Override
    protected void initViews2() {
        this.refreshContent();
    }

    /**
     * fadeOutProgress runs right after the loads start, not when they finish.
     */
    private final void refreshContent() {
        this.loadSubOrganisations();
        this.fadeOutProgress();
    }

    private final void loadSubOrganisations() {
        PlatoApp currentContainer = this.container;
        // Only containers of app type one load their organisations here; others go through refresh
        // with a listener whose onHide does nothing.
        if (currentContainer.isAppTypeOne()) {
            BaseItemFeature itemFeature = subOrganisationsService;
            itemFeature.loadItems(new FragmentCallback<PlatoAppList>(this) {
                @Override
                protected void onResult(boolean isLocalCall, PlatoAppList data) {
                    // Only the local result is drawn from loadItems; the remote list arrives
                    // through fetchUserOrganisations below.
                    if (isLocalCall) {
                        MyEventsFragment.showSubOrganisations(MyEventsFragment.this, data);
                    }
                }
            });
            OrganisationFeature organisationFeature = subOrganisationsService;
            // Passes an empty map; a successful result redraws both grids, failures are ignored.
            organisationFeature.fetchUserOrganisations(MapsKt.emptyMap(), new LoadCallback<PlatoAppList>() {
                @Override
                public void onSuccess(PlatoAppList data) {
                    if (MyEventsFragment.this.isViewReady()) {
                        MyEventsFragment.showSubOrganisations(MyEventsFragment.this, data);
                    }
                }

                @Override
                public void onFailure(List<String> errors) {
                }
            });
        } else {
            this.refresh(new NoOpHideListener());
        }
    }

    /**
     * Called from onActivityResult with a scanned code; on success the organisation is opened, on
     * failure the user gets a toast.
     */
    private final void joinOrganisation(String code) {
        // The loading indicator stays visible until the lookup finishes.
        LinearLayout loadingContainer = (LinearLayout) this.findCachedView(ResourceIds.loading_container);
        loadingContainer.setVisibility(View.VISIBLE);
        OrganisationRepository repository = this.organisationsService;
        repository.loadSubOrganisations(code, new LoadCallback<PlatoApp>() {
            @Override
            public void onSuccess(PlatoApp org) {
                if (!MyEventsFragment.this.isViewReady()) {
                    return;
                }
                LinearLayout loadingContainer = (LinearLayout) MyEventsFragment.this.findCachedView(ResourceIds.loading_container);
                loadingContainer.setVisibility(View.GONE);
                // The organisation's own level is used both to save it and to open its splash
                // screen.
                Level level = org.getAppSource();
                // Organisations not yet in the collected list get setItemFlag with false and are
                // saved through a repository bound to their level; known ones are opened without
                // saving.
                if (!MyEventsFragment.getOrganisations(MyEventsFragment.this).hasOrganisation(org)) {
                    MyEventsFragment.this.getSubOrganisationsService().setItemFlag(org, false);
                    FragmentActivity activity = MyEventsFragment.this.requireActivity();
                    new OrganisationRepository(activity, level).saveOrganisation(org);
                }

                // The search is reset before leaving so the controller is back in its closed
                // state.
                MyEventsFragment.this.getSearchableComponent().reset();
                MyEventsFragment.openSplashFor(MyEventsFragment.this, level);
            }

            @Override
            public void onFailure(List<String> errors) {
                // The loading row is hidden only if the view still exists, but the toast is shown
                // in either case.
                if (MyEventsFragment.this.isViewReady()) {
                    ((LinearLayout) MyEventsFragment.this.findCachedView(ResourceIds.loading_container)).setVisibility(View.GONE);
                }
                ToastUtils.showInfoToast(MyEventsFragment.this.getActivity(), "Unable to add app, please try again");
            }
        });
    }

    @Override
    public void refresh(final ComponentEvent event) {
        // Loads items, hides the event's indicator, draws the grids, then re-fetches each
        // organisation from its own level to pick up newer copies.
        BaseItemFeature itemFeature = subOrganisationsService;
        itemFeature.loadItems(new FragmentCallback<PlatoAppList>(this) {
            @Override
            protected void onResult(boolean isLocalCall, final PlatoAppList organisations) {
                ComponentEvent listener = event;
                if (listener != null) {
                    // Null events are allowed; refresh from loadSubOrganisations passes a listener
                    // whose onHide does nothing.
                    listener.onHide();
                }

                MyEventsFragment.showSubOrganisations(MyEventsFragment.this, organisations);
                // One fetch is started per organisation, each bound to that organisation's level,
                // and the copies arrive independently.
                for (final PlatoApp app : organisations) {
                    Level level = app.getAppSource();
                    FragmentActivity activity = MyEventsFragment.this.requireActivity();
                    new OrganisationRepository(activity, level).fetchOrganisation(new LoadCallback<PlatoApp>() {
                        @Override
                        public void onSuccess(PlatoApp data) {
                            // A fetched copy equal to the cached one is ignored, so an unchanged
                            // organisation triggers no write and no redraw.
                            if (MyEventsFragment.this.isViewReady() && !Objects.equals(data, app)) {
                                BaseItemFeature feature = MyEventsFragment.this.getSubOrganisationsService();
                                // The fetched copy is stored with the cached item's timestamp,
                                // then swapped into the list and the grid notified.
                                Long timestamp = app.getTimestamp();
                                feature.setItemTimestamp(data, timestamp, false);
                                organisations.replaceOrganisation(data);
                                if (MyEventsFragment.this.getSubOrganisationsGridAdapter() != null) {
                                    MyEventsFragment.this.getSubOrganisationsGridAdapter().notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure(List<String> errors) {
                        }
                    });
                }

                // Progress fades once all fetches are started, without waiting for them.
                MyEventsFragment.fadeOutProgressFor(MyEventsFragment.this);
            }
        });
    }

    @Override
    public void onContentShown() {
        // Fetches the cover list remotely and then loads organisations again, so organisations are
        // requested both from initViews2 and here.
        BaseRemoteRepository remoteRepository = this.containerMyEventsService;
        remoteRepository.fetchRemote(new LoadCallback<CoverItemList>() {
            @Override
            public void onSuccess(CoverItemList data) {
                if (MyEventsFragment.this.isViewReady() && !Objects.equals(MyEventsFragment.this.getCurrentData(), data)) {
                    MyEventsFragment.this.setCurrentData(data);
                    // The cover is taken from getSingle and skipped when that is null; the list is
                    // still stored as current data.
                    CoverItem cover = data.getSingle();
                    if (cover != null) {
                        ((CoverImageView) MyEventsFragment.this.findCachedView(ResourceIds.cover_image)).setCover(cover.getCover());
                    }
                }
            }

            @Override
            public void onFailure(List<String> errors) {
            }
        });
        this.loadSubOrganisations();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1010 with RESULT_OK is handled; the scanned code is read from the
        // "data" extra, defaulting to an empty string.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String code = extras.getString("data", "");
            this.joinOrganisation(code);
        }
    }

    /**
     * Merges the items into the collected list, then either auto-launches a single organisation or
     * rebuilds both grids from the items passed in.
     */
    private final void showOrganisations(PlatoAppList items) {
        for (PlatoApp item : items) {
            if (!this.organisations.hasOrganisation(item)) {
                this.organisations.add(item);
            }
        }
        // A single organisation is opened directly once when auto-loading is enabled
        if (this.containerMyEventsConfig.isAutoloadFirst() && items.size() == 1 && !this.autoLaunched) {
            startSplash(items.get(0).getAppSource());
            this.autoLaunched = true;
            requireActivity().finish();
        } else {
            // Inactive items fill the demo grid and active ones the "my" grid.
            PlatoAppList demoList = items.filterInactive();
            PlatoAppList myList = items.filterActive();
            FragmentActivity activity = this.getActivity();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
            // When creation is allowed a placeholder with id and domain_id "-1" is appended, so
            // the "my" grid is shown even with zero active items, holding that one entry.
            if (this.containerMyEventsConfig.canCreateApp()) {
                // Extra entry with id -1 when app creation is allowed
                JsonBuilder builder = new JsonBuilder();
                builder.put("id", "-1");
                builder.put("domain_id", "-1");
                JSONObject json = builder.build();
                myList.add(new PlatoApp(json));
            }

            // A new adapter replaces the previous one on every call; an empty list hides the grid
            // and its header instead.
            if (!myList.isEmpty()) {
                RecyclerView list = (RecyclerView) this.findCachedView(ResourceIds.list);
                list.setVisibility(View.VISIBLE);
                TextView myEvents = (TextView) this.findCachedView(ResourceIds.my_events);
                myEvents.setVisibility(View.VISIBLE);
                FragmentActivity adapterActivity = this.requireActivity();
                Level level = this.getLevel();
                this.subOrganisationsGridAdapter = new OrganisationAdapter(adapterActivity, myList, level, this.featureId);
                RecyclerView layoutList = (RecyclerView) this.findCachedView(ResourceIds.list);
                layoutList.setLayoutManager(gridLayoutManager);
                ((RecyclerView) this.findCachedView(ResourceIds.list)).setHasFixedSize(true);
                RecyclerView adapterList = (RecyclerView) this.findCachedView(ResourceIds.list);
                adapterList.setAdapter(this.wrapAdapter(this.subOrganisationsGridAdapter));
            } else {
                RecyclerView list = (RecyclerView) this.findCachedView(ResourceIds.list);
                list.setVisibility(View.GONE);
                TextView myEvents = (TextView) this.findCachedView(ResourceIds.my_events);
                myEvents.setVisibility(View.GONE);
            }

            // The demo grid follows the same rule: rebuilt when non-empty, hidden with its header
            // otherwise.
            if (!demoList.isEmpty()) {
                RecyclerView demoRecycler = (RecyclerView) this.findCachedView(ResourceIds.demo_list);
                demoRecycler.setVisibility(View.VISIBLE);
                TextView demoEvents = (TextView) this.findCachedView(ResourceIds.demo_events);
                demoEvents.setVisibility(View.VISIBLE);
                FragmentActivity demoActivity = this.getActivity();
                GridLayoutManager demoLayoutManager = new GridLayoutManager(demoActivity, 3);
                FragmentActivity adapterActivity = this.requireActivity();
                Level level = this.getLevel();
                this.subDemoOrganisationsGridAdapter = new OrganisationAdapter(adapterActivity, demoList, level, this.featureId);
                RecyclerView layoutList = (RecyclerView) this.findCachedView(ResourceIds.demo_list);
                layoutList.setLayoutManager(demoLayoutManager);
                ((RecyclerView) this.findCachedView(ResourceIds.demo_list)).setHasFixedSize(true);
                RecyclerView adapterList = (RecyclerView) this.findCachedView(ResourceIds.demo_list);
                adapterList.setAdapter(this.wrapAdapter(this.subDemoOrganisationsGridAdapter));
            } else {
                RecyclerView demoRecycler = (RecyclerView) this.findCachedView(ResourceIds.demo_list);
                demoRecycler.setVisibility(View.GONE);
                TextView demoEvents = (TextView) this.findCachedView(ResourceIds.demo_events);
                demoEvents.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Search results use a vertical linear layout, and the adapter receives the search controller;
     * a new adapter is built on every call.
     */
    private final void showSearchOrganisations(PlatoAppList items) {
        FragmentActivity activity = this.getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        FragmentActivity adapterActivity = this.requireActivity();
        Level level = this.getLevel();
        this.subOrganisationsSearchAdapter = new OrganisationSearchAdapter(adapterActivity, items, level, this.featureId, this.searchableComponent);
        RecyclerView layoutList = (RecyclerView) this.findCachedView(ResourceIds.search_list);
        layoutList.setLayoutManager(linearLayoutManager);
        ((RecyclerView) this.findCachedView(ResourceIds.search_list)).setHasFixedSize(true);
        RecyclerView adapterList = (RecyclerView) this.findCachedView(ResourceIds.search_list);
        adapterList.setAdapter(this.wrapAdapter(this.subOrganisationsSearchAdapter));
    }

    /**
     * The target level is serialised with toJson into the "level" extra for PreSplashActivity.
     */
    private final void startSplash(Level level) {
        Intent intent = new Intent(this.getActivity(), PreSplashActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.putString("level", level.toJson());
        builder.apply();
        this.requireActivity().startActivity(intent);
    }

    /**
     * These static helpers forward to private members and are what the anonymous callbacks above
     * call.
     */
    public static final PlatoAppList getOrganisations(MyEventsFragment fragment) {
        return fragment.organisations;
    }

    public static final Level getContext2(MyEventsFragment fragment) {
        return fragment.getLevel();
    }

    public static final void openSplashFor(MyEventsFragment fragment, Level level) {
        fragment.startSplash(level);
    }

    public static final void fadeOutProgressFor(MyEventsFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void showSubOrganisations(MyEventsFragment fragment, PlatoAppList organisations) {
        fragment.showOrganisations(organisations);
    }

    public static final void showSearchResults(MyEventsFragment fragment, PlatoAppList results) {
        fragment.showSearchOrganisations(results);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.container_my_events;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared so lookups after the view is recreated search the new hierarchy
        // instead of returning views from the destroyed one.
        this.clearCache();
    }

    /**
     * The map is created on first use and keyed by view id; returns null when the fragment has no
     * view, and a null lookup result is stored but, counting as a miss, is looked up again on the
     * next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Holds views found by findCachedView, keyed by id; emptied by clearCache.
     */
    private HashMap viewCache;
    /**
     * Adapters are replaced on every redraw, so these always hold the latest grid or search
     * adapter.
     */
    public OrganisationAdapter subOrganisationsGridAdapter;
    public OrganisationSearchAdapter subOrganisationsSearchAdapter;
    public OrganisationAdapter subDemoOrganisationsGridAdapter;
}
