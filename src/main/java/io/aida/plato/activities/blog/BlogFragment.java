/*
 * Shows one feature's blog posts in a RecyclerView. onCreate reads the feature id and builds the
 * BlogsFeature loader, which the loading and refresh paths require. initData sets up or hides the
 * new-post button, initViews hides the loading container, and initViews2 starts the first load.
 * onContentShown starts a remote fetch that rebuilds the list only when the data changed. EventBus
 * is registered in onViewCreated and unregistered in onDestroyView, and every view lookup goes
 * through a per-view cache that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.blog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import de.greenrobot.event.EventBus;
import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostDeletedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.BlogsFeature;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lists the blog posts of one feature. The first load comes through BlogsFeature.loadAsync, a
 * remote fetch runs each time content is shown, and EventBus post events patch single rows. The
 * new-post button shows only when BlogPermissions allows creating posts.
 */
public final class BlogFragment extends StarterFragment {

    /**
     * Taken from the "feature_id" argument in onCreate and reused for the loader, the adapter, the
     * permission lookup and the new-post intent.
     */
    private String featureId;
    /**
     * The list currently shown. It is null until the first load result arrives.
     */
    private BlogList blog;
    /**
     * Null until the first load result arrives. Both onEvent handlers ignore events while it is
     * null, so a post event that arrives before the first load is dropped.
     */
    private BlogsAdapter adapter;
    /**
     * Built in onCreate. loadBlogs and refresh fail their checkNotNull if they are called before
     * it is set.
     */
    private BlogsFeature loader;
    /**
     * Maps a view id to its View. It is created lazily by findViewCached and emptied by
     * clearCache.
     */
    private HashMap viewCache;
    /**
     * The paging listener currently attached to the list. It is kept so the next rebuild can
     * detach it; without that, every rebuild would leave one more listener reacting to scrolls.
     */
    private GenericPagingListener scrollPagingListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.blogs;
    }

    /**
     * Rebuilds the whole list on every call: a new layout manager, paging listener and adapter,
     * then the progress fades out. refresh calls it again whenever fetched data differs from
     * what is shown.
     */
    private final void loadBlogs() {
        BaseRemoteRepository repository = this.loader;
        Intrinsics.checkNotNull(repository);
        // The isRemote flag is not read, so both kinds of result are handled the same way.
        repository.loadAsync(new FragmentCallback<BlogList>(this) {
            @Override
            public void onResult(boolean isRemote, BlogList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                FragmentActivity activity = BlogFragment.this.getActivity();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                // Stored before the adapter is built, because refresh compares fetched data
                // against this field to decide whether to rebuild.
                BlogFragment.this.blog = data;
                BlogsFeature blogRepository = BlogFragment.this.loader;
                View view = BlogFragment.this.getView();
                Map mapOf = MapsKt.emptyMap();
                // The paging listener uses the same BlogsFeature that produced the list and the
                // same layout manager that is set on the list below, with an empty parameter map.
                GenericPagingListener pagingListener = new GenericPagingListener(blogRepository, view, linearLayoutManager, false, "", mapOf);
                FragmentActivity requireActivity = BlogFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                BlogList blogList = BlogFragment.this.blog;
                Intrinsics.checkNotNull(blogList);
                View requireView = BlogFragment.this.requireView();
                Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
                Level level = BlogFragment.this.getLevel();
                String featureId = BlogFragment.this.featureId;
                // featureId is set from the arguments in onCreate. Reaching this point without it
                // throws UninitializedPropertyAccessException rather than passing null on.
                if (featureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
                // Throws if the layout has no bottom sheet view, because the adapter needs one.
                BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) BlogFragment.this.findViewCached(ResourceIds.bottomsheet);
                Intrinsics.checkNotNullExpressionValue(bottomSheetLayout, "bottomsheet");
                BlogFragment.this.adapter = new BlogsAdapter(requireActivity, blogList, pagingListener, requireView, level, featureId, bottomSheetLayout);
                RecyclerView list = (RecyclerView) BlogFragment.this.findViewCached(ResourceIds.list);
                Intrinsics.checkNotNull(list);
                list.setLayoutManager(linearLayoutManager);
                RecyclerView list2 = (RecyclerView) BlogFragment.this.findViewCached(ResourceIds.list);
                Intrinsics.checkNotNull(list2);
                list2.setHasFixedSize(true);
                RecyclerView list3 = (RecyclerView) BlogFragment.this.findViewCached(ResourceIds.list);
                Intrinsics.checkNotNull(list3);
                BlogsAdapter adapter = BlogFragment.this.adapter;
                Intrinsics.checkNotNull(adapter);
                // The adapter is set through the base class's wrapAdapter rather than directly.
                list3.setAdapter(BlogFragment.this.wrapAdapter(adapter));
                RecyclerView list4 = (RecyclerView) BlogFragment.this.findViewCached(ResourceIds.list);
                Intrinsics.checkNotNull(list4);
                // Null on the first load, so there is nothing to detach then.
                if (BlogFragment.this.scrollPagingListener != null) {
                    list4.removeOnScrollListener(BlogFragment.this.scrollPagingListener);
                }
                BlogFragment.this.scrollPagingListener = pagingListener;
                list4.addOnScrollListener(pagingListener);
                // Runs after every rebuild, not only the first one. Hiding the progress again has
                // no visible effect.
                BlogFragment.this.fadeOutProgress();
            }
        });
    }

    // Looks a view up by id once and keeps it until clearCache().
    public View findViewCached(int id) {
        // Built on first use, so a lookup that comes before any other still works.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null result is stored as well, but get then returns null, so that id is looked up
        // again on the next call.
        if(view == null) {
            view = this.getView();
            // Before the view exists or after it is destroyed there is nothing to search. Null is
            // returned and nothing is cached.
            if(view == null) {
                return null;
            }

            view = view.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void initViews2() {
        this.loadBlogs();
    }

    @Override
    protected void onContentShown() {
        this.refresh(new BlogRefreshCallback());
    }

    @Override
    public void refresh(ComponentEvent callback) {
        BaseRemoteRepository repository = this.loader;
        Intrinsics.checkNotNull(repository);
        repository.fetchRemote(new LoadCallback<BlogList>() {
            @Override
            public void onSuccess(BlogList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // done() runs on every successful fetch, even when the list is left unchanged. On
                // the error path it is called as well.
                if (callback != null) {
                    callback.done();
                }
                // Rebuild the list only when the fetched blogs differ from the shown ones.
                if (BlogFragment.this.isViewReady() && !Intrinsics.areEqual(BlogFragment.this.blog, data)) {
                    BlogFragment.this.loadBlogs();
                }
            }

            // On a fetch error the current list stays on screen and the callback is completed.
            @Override
            public void onFailure(List<String> errors) {
                if (callback != null) {
                    callback.done();
                }
            }
        });
    }

    @Override
    public void initData() {
        Level level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // A database is opened for the current level and activity only to read the app's feature
        // configuration.
        PlatoApp app = level.createDatabase(activity).getApp();
        String featureId = this.featureId;
        if(featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }

        Feature feature = app.getFeature(featureId);
        // A feature that is not found gives BlogPermissions a null configuration. Whether posting
        // is then allowed is decided inside BlogPermissions.
        if(new BlogPermissions(feature == null ? null : feature.getFeatureConfig()).canCreatePost()) {
            FloatingActionButton floatingActionButton = (FloatingActionButton) this.findViewCached(ResourceIds.new_blog);
            Intrinsics.checkNotNull(floatingActionButton);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The new-post screen opens only through LoginGuard, which is given the launch
                    // as the Action to run.
                    LoginGuard.requireLogin(BlogFragment.this.getActivity(), BlogFragment.this.getLevel(), new Action() {
                        @Override
                        public final void run() {
                            Intent intent = new Intent(BlogFragment.this.getActivity(), PostNewBlogActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.putLevel(BlogFragment.this.getLevel());
                            // The same feature id goes to PostNewBlogActivity under the same
                            // "feature_id" key this fragment reads in onCreate.
                            builder.putString("feature_id", BlogFragment.this.featureId);
                            builder.build();
                            BlogFragment.this.startActivity(intent);
                        }
                    });
                }
            });
        }
        else {
            FloatingActionButton button = (FloatingActionButton) this.findViewCached(ResourceIds.new_blog);
            Intrinsics.checkNotNull(button);
            button.setVisibility(View.GONE);
        }

        // Registers this fragment together with the current theme in the base class's
        // subscriptions.
        this.getSubscriptions().register(this, this.getThemer());
    }

    @Override
    public void initViews() {
        LinearLayout linearLayout = (LinearLayout) this.findViewCached(ResourceIds.loading_container);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "loading_container");
        linearLayout.setVisibility(View.GONE);
        // Change animations are turned off on the list, so rows replaced by updateItemWith redraw
        // without the change animation.
        RecyclerViews.disableChangeAnimations((RecyclerView) this.findViewCached(ResourceIds.list));
    }

    @Override
    public void refresh() {
        // Applies the theme. It is called again whenever the theme changes: the bottom sheet gets
        // the gradient card style and the button gets the accent color.
        ColorTheme themer = this.getThemer();
        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) this.findViewCached(ResourceIds.bottomsheet);
        Intrinsics.checkNotNullExpressionValue(bottomSheetLayout, "bottomsheet");
        themer.styleGradientCard(bottomSheetLayout);
        FloatingActionButton floatingActionButton = (FloatingActionButton) this.findViewCached(ResourceIds.new_blog);
        Intrinsics.checkNotNull(floatingActionButton);
        floatingActionButton.setColorNormal(this.getThemer().accentColor());
        floatingActionButton = (FloatingActionButton) this.findViewCached(ResourceIds.new_blog);
        Intrinsics.checkNotNull(floatingActionButton);
        // The plus icon is tinted with the theme's secondary color each time, so it follows theme
        // changes.
        floatingActionButton.setIconDrawable(new BitmapDrawable(ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.plus_black, this.getThemer().secondaryColor())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Missing arguments, or a missing "feature_id", throws here. Every later use of featureId
        // therefore relies on this step.
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureId);
        this.featureId = featureId;
        FragmentActivity fragmentActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(fragmentActivity, "requireActivity()");
        String storedFeatureId = this.featureId;
        if(storedFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }

        Level level = this.getLevel();
        // The loader is tied to this activity, the feature id and the level. It serves both the
        // first load and the paging listener.
        BlogsFeature blogRepository = new BlogsFeature(fragmentActivity, storedFeatureId, level);
        this.loader = blogRepository;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated, so no events reach this fragment while it
        // has no view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Cleared after the view is destroyed, so lookups after a new view is created do not
        // return views from the old one.
        this.clearCache();
    }

    public final void onEvent(PostEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only events whose type equals the Blog type are handled; other post types are ignored.
        if(!(this.adapter == null) && Intrinsics.areEqual(event.getType(), Blog.Companion.getType())) {
            BlogsAdapter blogsAdapter = this.adapter;
            Intrinsics.checkNotNull(blogsAdapter);
            // The event JSON is parsed into a Blog. BlogPostComparator matches it to the existing
            // row by getId2, and updateItemWith changes that row in place.
            blogsAdapter.updateItemWith(new Blog(JsonParser.INSTANCE.parseObject(event.getJson())), new BlogPostComparator());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration pairs with the unregister in onDestroyView, so events are delivered only
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    public final void onEvent(PostDeletedEvent event) {
        Blog deletedBlog;
        Intrinsics.checkNotNullParameter(event, "event");
        // An event of another type leaves deletedBlog null, and the removal below is skipped.
        if(Intrinsics.areEqual(event.getType(), Blog.Companion.getType())) {
            deletedBlog = new Blog(JsonParser.INSTANCE.parseObject(event.getJson()));
        }
        else {
            deletedBlog = null;
        }

        if(this.adapter != null && deletedBlog != null) {
            BlogsAdapter blogsAdapter = this.adapter;
            Intrinsics.checkNotNull(blogsAdapter);
            // The parsed blog is passed to the adapter's removeItem to take that post out of the
            // shown list.
            blogsAdapter.removeItem(deletedBlog);
        }
    }

    @Override
    public void clearCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
