/*
 * Shows sponsor groups in a RecyclerView with sticky headers, narrowed by a search query and a set
 * of selected categories. When the view is initialised it loads data through loadAsync, and each
 * result rebuilds the adapter and the header decoration. When content is shown it fetches remote
 * data and reloads only if that data differs from what is held. The filter button opens a filter
 * fragment in an overlay and passes it the current categories. The selection comes back as a
 * CategoriesSelectedEvent over EventBus, which reapplies the filters and closes the overlay. The
 * query and categories fields are shared by the search, event and load paths, so every rebuild
 * reapplies both.
 */
package io.aida.plato.activities.sponsors;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import de.greenrobot.event.EventBus;
import io.aida.plato.app.R;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.SponsorGroupList;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.SponsorCategorySource;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class SponsorsFragment extends StarterFragment{
    private SponsorsAdapter adapter;
    /**
     * Starts empty, so the first applyFilters after a load passes empty search text.
     */
    private String query = "";
    private SponsorCategorySource service;
    private String featureId;
    private SearchController searchComponent;
    private StickyHeaderDecoration itemDecoration;
    /**
     * Holds the last loaded list; refresh compares fetched data against it to decide whether to
     * reload.
     */
    private SponsorGroupList data = new SponsorGroupList();
    /**
     * Empty until a CategoriesSelectedEvent arrives; also serialised into the filter fragment's
     * arguments.
     */
    private SponsorGroupList categories = new SponsorGroupList();
    /**
     * Maps a view resource id to the found view; created lazily in findCachedView.
     */
    private HashMap viewCache;

    /**
     * Only visibility changes here; the filter fragment stays in its container until the next
     * button click replaces it.
     */
    private void hideFilterViews(){
        FrameLayout filter_view = (FrameLayout) findCachedView(ResourceIds.filter_view);
        filter_view.setVisibility(View.GONE);
        View mask = findCachedView(ResourceIds.mask);
        mask.setVisibility(View.GONE);
        CircleImageView close_view_pager = (CircleImageView) findCachedView(ResourceIds.close_view_pager);
        close_view_pager.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new filter fragment carrying the level, the feature id and a JSON string
     * whose "categories" key holds categories.toString().
     */
    private StarterFragment createFilterFragment() {
        StarterFragment sponsorFilter = (StarterFragment) new SponsorFilterFragment();
        String filters = new JsonBuilder()
                .add("categories", categories.toString())
                .build().toString();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, this.getLevel());
        arguments.putString("feature_id", featureId);
        arguments.putString("filter", filters);
        sponsorFilter.setArguments(arguments);
        return sponsorFilter;
    }

    /**
     * Every result tears down the previous list setup and builds a new adapter and decoration from
     * the loaded data. The result's isCached flag is ignored.
     */
    private void loadSponsors(){
        service.loadAsync(new FragmentCallback<SponsorGroupList>(this) {
            @Override
            public void onResult(boolean isCached, SponsorGroupList data) {
                SponsorsFragment.this.data = data;
                // Null on the first load; on later loads the old decoration must go, or the
                // headers would be drawn by two decorations.
                if (itemDecoration != null) {
                    ((RecyclerView) findCachedView(ResourceIds.list)).removeItemDecoration(itemDecoration);
                }
                ((RecyclerView) findCachedView(ResourceIds.list)).removeAllViews();
                Activity activity = getActivity();
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                adapter = new SponsorsAdapter(requireActivity(), SponsorsFragment.this.data, getLevel());
                // Runs after the new adapter is assigned, so the current categories and query are
                // reapplied to fresh data before it is attached.
                applyFilters();
                RecyclerView list = (RecyclerView) findCachedView(ResourceIds.list);
                list.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
                ((RecyclerView) findCachedView(ResourceIds.list)).setHasFixedSize(true);
                RecyclerView recyclerView = (RecyclerView) findCachedView(ResourceIds.list);
                SponsorsFragment onListTouchListener = SponsorsFragment.this;
                SponsorsAdapter adapter = onListTouchListener.adapter;
                Objects.requireNonNull(adapter);
                // The list gets the wrapped adapter, while the sticky header decoration below is
                // built from the unwrapped one.
                recyclerView.setAdapter(onListTouchListener.wrapAdapter(adapter));
                itemDecoration = new StickyHeaderDecoration(adapter);
                RecyclerView list2 = (RecyclerView) findCachedView(ResourceIds.list);
                StickyHeaderDecoration decorator = itemDecoration;
                Objects.requireNonNull(decorator);
                list2.addItemDecoration(decorator);
                SponsorsAdapter adapater2 = adapter;
                if (adapater2 != null) {
                    ((RecyclerView.Adapter) adapater2).notifyDataSetChanged();
                }
                fadeOutProgress();
            }
        });
    }

    @Override
    protected void initViews2() {
        // Starts the first load of sponsors.
        loadSponsors();
    }

    @Override
    protected void onContentShown() {
        // Passes a listener whose completion does nothing, since a content-shown refresh has no
        // pull-to-refresh state to end.
        refresh((ComponentEvent) new NoOpCallback());
    }

    @Override
    public void refresh(ComponentEvent listener) {
        // The listener completes on success before the data comparison and also on failure, so the
        // caller's refresh state always ends once a response arrives.
        service.fetchRemote(new LoadCallback<SponsorGroupList>() {
            @Override
            public void onSuccess(SponsorGroupList data) {
                ComponentEvent onListTouchListener = listener;
                if (onListTouchListener != null) {
                    onListTouchListener.onComplete();
                }
                // Objects.equals also treats two nulls as equal. An unchanged list therefore
                // causes no rebuild, and nothing is rebuilt while the view is not ready.
                if (isViewReady() && !Objects.equals(SponsorsFragment.this.data, data)) {
                    SponsorsFragment fragment = SponsorsFragment.this;
                    fragment.data = data;
                    // loadSponsors loads again through loadAsync, and its own result overwrites
                    // data once more.
                    loadSponsors();
                }
            }

            // On failure the listener still completes, so the refresh state ends.
            @Override
            public void onFailure(List<String> errors) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sponsors;
    }

    /**
     * Does nothing until the first load has created an adapter; the filter always uses both
     * categories and query.
     */
    public final void applyFilters () {
        SponsorsAdapter sponsersAdapter = adapter;
        if (sponsersAdapter != null) {
            sponsersAdapter.filterSponsors(categories, query);
        }
    }

    @Override
    public void initData() {
        getSubscriptions().register(this, getThemer());
        searchComponent = new SearchController();

        SearchListener searchListener = new SearchListener() {
            @Override
            protected void onQueryCleared() {
                // Clearing takes the same path as typing with empty text, then hides the keyboard.
                onQueryChanged("");
                ImageUtils.hideKeyboard(getActivity());
            }

            @Override
            protected void onQueryChanged(String s) {
                // Stored even when no adapter exists yet, so the next load's applyFilters picks it
                // up.
                query = s;
                SponsorsAdapter adapter = SponsorsFragment.this.adapter;
                if (adapter != null) {
                    adapter.filterSponsors(categories, query);
                }
            }

            @Override
            protected void onSearchClosed() {
            }
        };

        if (searchComponent != null) {
            searchComponent.attach(this.getActivity(), this.requireView(), this.getThemer(), Boolean.valueOf(false), null, searchListener);
        }

        FloatingActionButton filter_btn = (FloatingActionButton) findCachedView(ResourceIds.filter_btn);
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A new fragment is built on every click, so it reflects the categories as of that
                // click.
                final StarterFragment fragment = createFilterFragment();
                FrameLayout filter_view = (FrameLayout) findCachedView(ResourceIds.filter_view);
                filter_view.setVisibility(View.VISIBLE);
                ((FrameLayout) findCachedView(ResourceIds.filter_view)).bringToFront();
                CircleImageView close_view_pager = (CircleImageView) findCachedView(ResourceIds.close_view_pager);
                close_view_pager.setVisibility(View.VISIBLE);
                View mask = findCachedView(ResourceIds.mask);
                mask.setVisibility(View.VISIBLE);
                // With no activity, no transaction is made and the fragment is not placed, yet
                // loadContent below still runs.
                FragmentActivity activity = getActivity();
                FragmentManager fragmentManager = null;
                if (activity != null) {
                    fragmentManager = activity.getSupportFragmentManager();
                } else {
                    fragmentManager = null;
                }


                FragmentTransaction fragmentTransaction = null;
                if (fragmentManager != null) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                } else {
                    fragmentTransaction = null;
                }
                if (fragmentTransaction != null) {
                    // replace swaps out any filter fragment from an earlier click instead of
                    // stacking another on top.
                    fragmentTransaction.replace(R.id.filter_view, fragment);

                }
                if (fragmentTransaction != null) {
                    fragmentTransaction.commit();
                }
                fragment.loadContent();
                ((CircleImageView) findCachedView(ResourceIds.close_view_pager)).bringToFront();
                ((CircleImageView) findCachedView(ResourceIds.close_view_pager)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Closing only hides the overlay; the categories stay as they were.
                        hideFilterViews();
                    }
                });
            }
        });
    }

    @Override
    public void initViews(){
        // The loading container is hidden; progress is ended instead by fadeOutProgress after each
        // load.
        LinearLayout loading_container = (LinearLayout) findCachedView(ResourceIds.loading_container);
        loading_container.setVisibility(View.GONE);
    }

    @Override
    public void applyTheme() {

        // Styles the container card, gives the filter button the accent colour and tints its icon
        // with the secondary colour, and tints the close icon with the icon colour.
        ColorTheme themer = this.getThemer();
        RelativeLayout container = (RelativeLayout) findCachedView(ResourceIds.container);
        themer.styleGradientCard(container);

        FloatingActionButton filterButton = (FloatingActionButton) findCachedView(ResourceIds.filter_btn);

        filterButton.setColorNormal(getThemer().accentColor());
        ((FloatingActionButton) findCachedView(ResourceIds.filter_btn)).setIconDrawable(new BitmapDrawable(getActivity() != null ? getActivity().getResources() : null, ImageUtils.loadTintedBitmap(getActivity(), R.drawable.floating_filter, getThemer().secondaryColor())));
        ((CircleImageView) findCachedView(ResourceIds.close_view_pager)).setImageBitmap(ImageUtils.loadTintedBitmap(getActivity(), R.drawable.close_filled, getThemer().iconColor()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Objects.requireNonNull(arguments);
        String id = arguments.getString("feature_id");

        Objects.requireNonNull(id);
        this.featureId = id;
        FragmentActivity activity = this.requireActivity();
        service = new SponsorCategorySource(activity, this.getLevel(), this.featureId);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so events stop once the view is gone. The
        // cache is cleared afterwards because its views belong to the destroyed hierarchy.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * EventBus delivers CategoriesSelectedEvent to this method by its onEvent name and parameter
     * type. A non-empty selection switches the button to the filled filter icon; an empty one
     * restores the outline icon.
     */
    public final void onEvent(CategoriesSelectedEvent event) {
        categories = event.getCategories();

        if (event.getCategories().isEmpty()) {
            ((FloatingActionButton) findCachedView(ResourceIds.filter_btn)).setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.loadTintedBitmap(getActivity(), R.drawable.floating_filter, getThemer().secondaryColor())));
        } else {
            ((FloatingActionButton) findCachedView(ResourceIds.filter_btn)).setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.loadTintedBitmap(getActivity(), R.drawable.floating_filter_filled, getThemer().secondaryColor())));
        }

        // Filters are applied before the overlay is hidden, so the list is already narrowed when
        // it shows again.
        applyFilters();
        hideFilterViews();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the view lifecycle, so events reach this fragment only while its
        // views exist for findCachedView.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns null without caching when there is no root view. Otherwise the first call for an id,
     * for example filter_btn, runs findViewById and stores the result, and later calls reuse it
     * until clearCache.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            View v = getView();
            if (v == null) {
                return null;
            }
            view = v.findViewById(i);
            // A null from findViewById is stored but has no lasting effect, because a null from
            // get triggers another lookup on the next call.
            viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        // Only empties the map; the next findCachedView call repopulates it from the current view.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

}
