/*
 * Shows a paged list of the user's recent activity, narrowed by two image toggles that add or
 * remove "Polls" and "Image" in activeFilters, plus a header that clears every filter. Each filter
 * change goes through setupRecyclerView, which builds a fresh empty list, adapter and
 * scroll-paging listener and then calls loadData for the first page. The loader call and the
 * paging listener both get the activeFilters list. initData, refresh and setupRecyclerView
 * dereference views and bitmaps that initViews looks up, and loadData needs the dataLoader made in
 * onCreate, so those must run first. Between onViewCreated and onDestroyView the fragment is
 * registered on the default EventBus, and it applies post edits and deletions to the current
 * adapter.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostDeletedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.lists.FeedPagingListener;
import io.aida.plato.models.Post;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ActivityLogFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLogFragment extends StarterFragment {
    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    private ProgressWheel progressWheel;
    private ImageView imagesFilterView;
    private ImageView pollsFilterView;
    private View listHeaderView;
    private ActivityLogFeature dataLoader;
    /**
     * Holds at most the two strings "Polls" and "Image", since each toggle adds its string only
     * when it is absent. The field is final, so every rebuilt loader call and paging listener
     * receives this one list object.
     */
    private final ArrayList<String> activeFilters = new ArrayList<>();

    /**
     * The four icons come in pairs, an unselected and a selected image for each filter. initViews
     * loads all four tinted with the theme's link colour, and the toggles and refresh swap between
     * them.
     */
    private Bitmap pollsFilterBitmap ;
    private Bitmap pollsSelectedBitmap;
    private Bitmap imagesSelectedBitmap;
    private Bitmap galleryBitmap;

    private HashMap viewCache;

    /**
     * Remembers the listener attached by the last rebuild so the next rebuild can remove it before
     * adding its own. Without this, every filter change would leave one more paging listener on
     * the list.
     */
    private FeedPagingListener scrollPagingListener;

    /**
     * Shows and spins the wheel, then asks the loader for recent activity with the current
     * filters. The adapter is captured in target at request time, so a callback that arrives after
     * a filter change has replaced the adapter is ignored.
     */
    private final void loadData()
    {
        View progressView = this.progressWheel;
        Intrinsics.checkNotNull(progressView);
        progressView.setVisibility(View.VISIBLE);
        ProgressWheel wheel = this.progressWheel;
        Intrinsics.checkNotNull(wheel);
        wheel.spin();
        ActivityLogFeature feature = dataLoader;
        Intrinsics.checkNotNull(feature);
        final TimelineAdapter target = adapter;
        feature.getRecentActivity(new LoadCallback<ScheduleItemList>() {

            @Override
            public void onSuccess(ScheduleItemList data)
            {
                Intrinsics.checkNotNullParameter(data, "data");
                // Results are added only while isViewReady() holds and the adapter current when
                // the request was made is still in use; setupRecyclerView assigns it before
                // calling loadData.
                if(isViewReady() && target == adapter)
                {
                    TimelineAdapter timelineAdapter = target;
                    Intrinsics.checkNotNull(timelineAdapter);
                    // The first page is appended to the fresh adapter. The wheel is hidden only on
                    // this path, so a stale callback leaves it for the newer request's callback to
                    // hide.
                    timelineAdapter.addNewItems(data);
                    View wheelView = ActivityLogFragment.this.progressWheel;
                    Intrinsics.checkNotNull(wheelView);
                    wheelView.setVisibility(View.GONE);
                }
            }

            // On errors the list stays as it is and the wheel is hidden.
            @Override
            public void onFailure(List<String> errors)
            {
                if(isViewReady() && target == adapter)
                {
                    View failedWheelView = ActivityLogFragment.this.progressWheel;
                    Intrinsics.checkNotNull(failedWheelView);
                    failedWheelView.setVisibility(View.GONE);
                }
            }

    }, activeFilters);
    }

    /**
     * Rebuilds the whole list, so any loaded items are discarded and the first page is fetched
     * again.
     */
    private final void reload()
    {
        setupRecyclerView();
    }

    /**
     * Each call makes a new empty ScheduleItemList, adapter and paging listener, so items loaded under
     * earlier filters are dropped. The paging listener gets the same loader and filters as
     * loadData.
     */
    private final void setupRecyclerView()
    {
        ScheduleItemList timelineList = new ScheduleItemList();
        FragmentActivity currentActivity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(currentActivity);
        ActivityLogFeature dataLoader = this.dataLoader;
        View rootView = getView();
        // Uses the same loader and filter list as loadData, so later pages are fetched under the
        // same filters as the first.
        FeedPagingListener pagingListener = new FeedPagingListener(dataLoader,rootView, layoutManager, false, activeFilters);

        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Level level = getLevel();
        View view = requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        // The fragment's root view, not the list_header view, is passed as the adapter's view
        // argument, and no bottom sheet is supplied.
        adapter = new TimelineAdapter(activity, level, timelineList, pagingListener, view, null);
        RecyclerView recyclerView = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView fixedSizeList = this.recyclerView;
        Intrinsics.checkNotNull(fixedSizeList);
        fixedSizeList.setHasFixedSize(false);
        RecyclerView adaptedList = this.recyclerView;
        Intrinsics.checkNotNull(adaptedList);
        TimelineAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        // The RecyclerView is given the adapter returned by wrapAdapter, while this.adapter keeps
        // the unwrapped TimelineAdapter that loadData and the event handlers use.
        adaptedList.setAdapter(wrapAdapter(adapter));
        RecyclerView scrolledList = this.recyclerView;
        Intrinsics.checkNotNull(scrolledList);
        // Null only on the first build, when no listener has been attached yet.
        if(scrollPagingListener != null)
        {
            scrolledList.removeOnScrollListener(scrollPagingListener);
        }
        scrolledList.addOnScrollListener(pagingListener);
        scrollPagingListener = pagingListener;
        RecyclerViews.disableChangeAnimations(this.recyclerView);
        loadData();
    }

    /**
     * The first display builds the list and starts the first load before the progress overlay
     * fades out.
     */
    @Override
    protected void initViews2()
    {
        reload();
        fadeOutProgress();
    }

    /**
     * Releases video and audio in every holder the adapter has bound. adapter is null if no list
     * has been built yet.
     */
    @Override
    public void onPauseCleanup()
    {
        super.onPauseCleanup();
        if(adapter != null)
        {
            TimelineAdapter current = adapter;
            Intrinsics.checkNotNull(current);
            current.refreshHolders();
        }
    }

    /**
     * Only events whose type equals the Post type name are parsed, so other types are ignored. The
     * parsed post goes to the current adapter's updateItem.
     */
    public final void onEvent( PostEvent event)
    {
        Intrinsics.checkNotNullParameter(event, "event");
        Post post = null;
        String type = event.getType();
        if(Intrinsics.areEqual(type, Post.COMPANION.getTypeName()))
        {
            post = new Post(JsonParser.INSTANCE.parseObject(event.getData()));
        }
        if(adapter != null && post != null)
        {
            TimelineAdapter adapter = this.adapter;
            Intrinsics.checkNotNull(adapter);
            adapter.updateItem(post);
        }
    }

    /**
     * Registration here pairs with unregistration in onDestroyView, so the onEvent handlers run
     * only while a view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Mirrors the update handler but calls removeItem. An event of another type, or one that
     * arrives before any adapter exists, does nothing.
     */
    public final void onEvent( PostDeletedEvent event)
    {
        Intrinsics.checkNotNullParameter(event, "event");
        Post post = null;
        String type = event.getType();

        if(Intrinsics.areEqual(type, Post.COMPANION.getTypeName()))
        {
            post = new Post(JsonParser.INSTANCE.parseObject(event.getData()));
        }
        if(adapter != null && post != null)
        {
            TimelineAdapter adapter = this.adapter;
            Intrinsics.checkNotNull(adapter);
            adapter.removeItem(post);
        }
    }

    @Override
    public void onContentShown()
    {
    }

    /**
     * Each toggle swaps its icon, flips its filter string in activeFilters and then rebuilds the
     * list, so results restart from empty under the new filters rather than being filtered on the
     * device.
     */
    @Override
    public void initData()
    {
        ImageView pollsView = pollsFilterView;
        Intrinsics.checkNotNull(pollsView);
        pollsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View clicked)
            {
                // With activeFilters empty, tapping Polls gives ["Polls"], then Image gives
                // ["Polls", "Image"], and tapping Polls again gives ["Image"].
                if(activeFilters.contains("Polls"))
                {
                    ImageView filterView = pollsFilterView;
                    Intrinsics.checkNotNull(filterView);
                    filterView.setImageBitmap(pollsFilterBitmap);
                    activeFilters.remove("Polls");
                } else
                {
                    ImageView filterView = pollsFilterView;
                    Intrinsics.checkNotNull(filterView);
                    filterView.setImageBitmap(pollsSelectedBitmap);
                    activeFilters.add("Polls");
                }
                setupRecyclerView();
            }

    });
        ImageView imagesView = imagesFilterView;
        Intrinsics.checkNotNull(imagesView);
        imagesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View clicked)
            {
                if(activeFilters.contains("Image"))
                {
                    ImageView filterView = imagesFilterView ;
                    Intrinsics.checkNotNull(filterView);
                    filterView.setImageBitmap(galleryBitmap);
                    activeFilters.remove("Image");
                } else
                {
                    ImageView filterView = imagesFilterView;
                    Intrinsics.checkNotNull(filterView);
                    filterView.setImageBitmap(imagesSelectedBitmap);
                    activeFilters.add("Image");
                }
                setupRecyclerView();
            }

    });
        View view = listHeaderView;
        Intrinsics.checkNotNull(view);
        // Resets both icons to unselected and empties the filters. It rebuilds and reloads even
        // when no filter was active.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View clicked)
            {
                ImageView imagesView = imagesFilterView ;
                Intrinsics.checkNotNull(imagesView);
                imagesView.setImageBitmap(galleryBitmap);
                ImageView pollsView = pollsFilterView;
                Intrinsics.checkNotNull(pollsView);
                pollsView.setImageBitmap(pollsFilterBitmap);
                activeFilters.clear();
                setupRecyclerView();
            }

    });
    }

    /**
     * Finds the list, wheel, toggles and header in the inflated layout, and hides the wheel until
     * loadData shows it.
     */
    @Override
    public void initViews()
    {
        recyclerView = (RecyclerView)requireView().findViewById(R.id.list);
        progressWheel = (ProgressWheel)requireView().findViewById(R.id.progress_wheel);
        View view = progressWheel;
        Intrinsics.checkNotNull(view);
        view.setVisibility(View.GONE);
        pollsFilterView = (ImageView)requireView().findViewById(R.id.polls);
        imagesFilterView = (ImageView)requireView().findViewById(R.id.images);
        listHeaderView = requireView().findViewById(R.id.list_header);
        pollsFilterBitmap=ImageUtils.loadBitmap(requireActivity(), R.drawable.poll_filter, getThemer().linkColor());
        pollsSelectedBitmap=ImageUtils.loadBitmap(requireActivity(), R.drawable.poll_filter_selected, getThemer().linkColor());
        imagesSelectedBitmap=ImageUtils.loadBitmap(requireActivity(), R.drawable.gallery_selected, getThemer().linkColor());
        galleryBitmap=ImageUtils.loadBitmap(requireActivity(), R.drawable.gallery, getThemer().linkColor());
        ProgressWheel wheel = progressWheel;
        Intrinsics.checkNotNull(wheel);
        wheel.setBarColor(getThemer().linkColor());
    }

    /**
     * Re-styles the card and picks each toggle icon from activeFilters, so the icons match the
     * filters that are really in force.
     */
    @Override
    public void refresh()
    {
        ColorTheme theme = getThemer();
        View view = requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        theme.styleGradientCard(view);
        if(activeFilters.contains("Polls"))
        {
            ImageView pollsView = pollsFilterView;
            Intrinsics.checkNotNull(pollsView);
            pollsView.setImageBitmap(pollsSelectedBitmap);
        } else
        {
            ImageView pollsView = pollsFilterView;
            Intrinsics.checkNotNull(pollsView);
            pollsView.setImageBitmap(pollsFilterBitmap);
        }
        if(activeFilters.contains("Image"))
        {
            ImageView imagesView = imagesFilterView;
            Intrinsics.checkNotNull(imagesView);
            imagesView.setImageBitmap(imagesSelectedBitmap);
        } else
        {
            ImageView imagesView = imagesFilterView;
            Intrinsics.checkNotNull(imagesView);
            imagesView.setImageBitmap(galleryBitmap);
        }
    }

    /**
     * Unregisters before the view is torn down so no post event reaches a fragment without views,
     * then empties the view cache.
     */
    @Override
    public void onDestroyView()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * The loader is built from the host activity and level here; loadData asserts it is non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Level level = getLevel();
        dataLoader=new ActivityLogFeature(activity, level);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_log;
    }

    @Override
    public void clearCache()
    {
        HashMap cache = viewCache;
        if(cache != null)
        {
            cache.clear();
        }
    }

}
