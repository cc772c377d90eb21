/*
 * Loads the galleries of one feature and shows them in a single RecyclerView, choosing the layout
 * and adapter from what the data holds. onCreate builds a GalleriesFeature loader from the
 * "feature_id" argument and the fragment's level, and initViews finds the list and audio player.
 * initViews2 then starts loadContent2, whose callback stores the result in gallery and installs an
 * adapter. onContentShown fetches remote data and reloads only when it differs from what is shown.
 * While the view exists the fragment is registered on the EventBus, and onEvent writes one changed
 * item into the single shown album and notifies its adapter.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.models.AlbumList;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.Profile;
import io.aida.plato.models.ProfileList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.GalleriesFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class GalleriesFragment extends StarterFragment {
    private RecyclerView list;
    private String featureId;

    /**
     * Starts as an empty ProfileList so that onEvent and onContentShown have a value to read before
     * the first load finishes.
     */
    private ProfileList gallery = new ProfileList();
    /**
     * A given load sets at most one of the six adapter fields below, chosen in loadContent2. The
     * others keep whatever an earlier load left, or null, which is why onEvent checks each one for
     * null.
     */
    private AlbumsAdapter albumsAdapter;
    private AlbumItemAdapter listAdapter;
    private AlbumThumbnailAdapter gridAdapter;
    private VideoGalleryAdapter linearAdapter;
    private VideoThumbnailAdapter cardAdapter;
    private AudioThumbnailAdapter audioAdapter;
    private JcPlayerView player;
    private HashMap viewCache;
    /**
     * Created in onCreate, so loadContent2 and onContentShown need onCreate to have run first;
     * otherwise their checkNotNull calls throw.
     */
    private GalleriesFeature loader;

    /**
     * Asks the loader for the galleries and, in the callback, replaces gallery with the result and
     * sets up the list. Only the single profile from getSingle() is shown. With exactly one album,
     * that album's kind picks a layout and an adapter built from the album itself. With any other
     * album count, including zero, a two-column grid of AlbumsAdapter cards lists the albums. The
     * progress indicator is faded out in every case, even when there is no single profile and no
     * adapter is installed.
     */
    private final void loadContent2() {
        Intrinsics.checkNotNull(loader);
        loader.loadAsync(new FragmentCallback<ProfileList>(this) {
            @Override
            public void onResult(boolean fromCache, ProfileList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                GalleriesFragment.setGallery(GalleriesFragment.this, data);
                Profile single = GalleriesFragment.getGallery(GalleriesFragment.this).getSingle();
                if (single != null) {
                    if (single.getAlbums().size() == 1) {
                        // a single album is shown directly, with the adapter that fits its kind
                        Object first = single.getAlbums().get(0);
                        Intrinsics.checkNotNullExpressionValue(first, "gallery.albums[0]");
                        Gallery album = (Gallery) first;
                        // Kind 0 uses a two-column grid with AlbumThumbnailAdapter. Kinds 1 to 4
                        // use a vertical list with VideoGalleryAdapter, AlbumItemAdapter,
                        // AudioThumbnailAdapter and VideoThumbnailAdapter, in that order. A kind
                        // outside 0 to 4 matches no branch, so the list keeps its previous
                        // adapter, if any.
                        if (album.getKind() == 0) {
                            GridLayoutManager manager = new GridLayoutManager(GalleriesFragment.this.getActivity(), 2);
                            FragmentActivity activity = GalleriesFragment.this.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                            Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                            String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                            Intrinsics.checkNotNull(featureId);
                            // Each branch stores its adapter in a field before installing it,
                            // because onEvent later reaches the adapter through that field to
                            // report item changes.
                            GalleriesFragment.setGridAdapter(GalleriesFragment.this, new AlbumThumbnailAdapter(activity, album, level, featureId));
                            RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                            Intrinsics.checkNotNull(list);
                            list.setLayoutManager(manager);
                            list.setHasFixedSize(true);
                            AlbumThumbnailAdapter adapter = GalleriesFragment.getGridAdapter(GalleriesFragment.this);
                            Intrinsics.checkNotNull(adapter);
                            // Each adapter goes through wrapAdapter before the RecyclerView
                            // receives it, so the field holds the inner adapter while the list
                            // holds whatever wrapAdapter returns.
                            list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                        } else if (album.getKind() == 1) {
                            LinearLayoutManager manager = new LinearLayoutManager(GalleriesFragment.this.getActivity());
                            FragmentActivity activity = GalleriesFragment.this.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                            Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                            String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                            Intrinsics.checkNotNull(featureId);
                            GalleriesFragment.setLinearAdapter(GalleriesFragment.this, new VideoGalleryAdapter(activity, album, level, featureId));
                            RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                            Intrinsics.checkNotNull(list);
                            list.setLayoutManager(manager);
                            list.setHasFixedSize(true);
                            VideoGalleryAdapter adapter = GalleriesFragment.getLinearAdapter(GalleriesFragment.this);
                            Intrinsics.checkNotNull(adapter);
                            list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                        } else if (album.getKind() == 2) {
                            LinearLayoutManager manager = new LinearLayoutManager(GalleriesFragment.this.getActivity());
                            FragmentActivity activity = GalleriesFragment.this.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                            Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                            String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                            Intrinsics.checkNotNull(featureId);
                            GalleriesFragment.setListAdapter(GalleriesFragment.this, new AlbumItemAdapter(activity, album, level, featureId));
                            RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                            Intrinsics.checkNotNull(list);
                            list.setLayoutManager(manager);
                            list.setHasFixedSize(true);
                            AlbumItemAdapter adapter = GalleriesFragment.getListAdapter(GalleriesFragment.this);
                            Intrinsics.checkNotNull(adapter);
                            list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                        } else if (album.getKind() == 3) {
                            LinearLayoutManager manager = new LinearLayoutManager(GalleriesFragment.this.getActivity());
                            FragmentActivity activity = GalleriesFragment.this.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                            Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                            String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                            Intrinsics.checkNotNull(featureId);
                            JcPlayerView player = GalleriesFragment.getPlayer(GalleriesFragment.this);
                            // Only the audio adapter receives the JcPlayerView found in initViews;
                            // that value is null if the layout has no jcplayer view.
                            GalleriesFragment.setAudioAdapter(GalleriesFragment.this, new AudioThumbnailAdapter(activity, level, featureId, album, player));
                            RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                            Intrinsics.checkNotNull(list);
                            list.setLayoutManager(manager);
                            list.setHasFixedSize(true);
                            AudioThumbnailAdapter adapter = GalleriesFragment.getAudioAdapter(GalleriesFragment.this);
                            Intrinsics.checkNotNull(adapter);
                            list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                        } else if (album.getKind() == 4) {
                            LinearLayoutManager manager = new LinearLayoutManager(GalleriesFragment.this.getActivity());
                            FragmentActivity activity = GalleriesFragment.this.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                            Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                            String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                            Intrinsics.checkNotNull(featureId);
                            GalleriesFragment.setCardAdapter(GalleriesFragment.this, new VideoThumbnailAdapter(activity, album, level, featureId));
                            RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                            Intrinsics.checkNotNull(list);
                            list.setLayoutManager(manager);
                            list.setHasFixedSize(true);
                            VideoThumbnailAdapter adapter = GalleriesFragment.getCardAdapter(GalleriesFragment.this);
                            Intrinsics.checkNotNull(adapter);
                            list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                        }
                    } else {
                        // Also reached with zero albums, in which case the grid is installed with
                        // an empty AlbumsAdapter.
                        GridLayoutManager manager = new GridLayoutManager(GalleriesFragment.this.getActivity(), 2);
                        FragmentActivity activity = GalleriesFragment.this.requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        AlbumList albums = single.getAlbums();
                        Level level = GalleriesFragment.getLevel(GalleriesFragment.this);
                        String featureId = GalleriesFragment.getFeatureId(GalleriesFragment.this);
                        Intrinsics.checkNotNull(featureId);
                        GalleriesFragment.setAlbumsAdapter(GalleriesFragment.this, new AlbumsAdapter(activity, albums, level, featureId));
                        RecyclerView list = GalleriesFragment.getList(GalleriesFragment.this);
                        Intrinsics.checkNotNull(list);
                        list.setLayoutManager(manager);
                        list.setHasFixedSize(true);
                        AlbumsAdapter adapter = GalleriesFragment.getAlbumsAdapter(GalleriesFragment.this);
                        Intrinsics.checkNotNull(adapter);
                        list.setAdapter(GalleriesFragment.this.wrapAdapter(adapter));
                    }
                }
                GalleriesFragment.notifyLoaded(GalleriesFragment.this);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.albums;
    }

    @Override
    protected void initViews2() {
        loadContent2();
    }

    @Override
    public void onContentShown() {
        // Fetches fresh data and compares it with gallery using equals. A differing result while
        // isViewReady() is true reruns loadContent2, which builds a new adapter. An equal result,
        // or any result while the view is not ready, is ignored. Failures are dropped, leaving the
        // current list in place.
        Intrinsics.checkNotNull(loader);
        loader.fetchRemote(new LoadCallback<ProfileList>() {
            @Override
            public void onSuccess(ProfileList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (isViewReady() && !Intrinsics.areEqual(gallery, data)) {
                    GalleriesFragment.reloadContent(GalleriesFragment.this);
                }

            }

            @Override
            public void onFailure(List<String> msgs) {
            }
        });
    }

    @Override
    public void refresh(ComponentEvent event) {
        // An external refresh event goes through the same remote comparison as showing the
        // content.
        onContentShown();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        // Both lookups are plain casts with no null check; loadContent2 requires list to be
        // non-null, so this has to run before the first load result arrives.
        View found = requireView().findViewById(R.id.list);
        this.list = (RecyclerView) found;
        found = requireView().findViewById(R.id.jcplayer);
        this.player = (JcPlayerView) found;
    }

    @Override
    public void refresh() {
        // Applies the theme's gradient card style to the whole root view and, when a player was
        // found, passes the same theme to it.
        ColorTheme theme = this.getThemer();
        View root = this.requireView();
        Intrinsics.checkNotNullExpressionValue(root, "requireView()");
        theme.styleGradientCard(root);
        if(this.player != null) {
            JcPlayerView jcPlayer = this.player;
            Intrinsics.checkNotNull(jcPlayer);
            jcPlayer.setTheme(this.getThemer());
        }
    }

    @Override
    public void clearCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments. "feature_id" may be missing from them, but
        // then checkNotNull throws before the loader is built.
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String id = this.featureId;
        Intrinsics.checkNotNull(id);
        Level level = this.getLevel();
        this.loader = new GalleriesFeature(activity, id, level);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, pairing with the register call in
        // onViewCreated, so onEvent is delivered only while a view exists and each view lifetime
        // holds one registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Applies a pushed PostEvent to the shown album. This happens only when the current gallery
     * has a single profile with exactly one album, the same case in which loadContent2 installs a
     * per-kind adapter. Events of any type other than GalleryItem's are ignored. The payload is
     * parsed as JSON into a GalleryItem, getGalleryIndex finds its position, and that slot of the
     * album's gallery list is replaced before the matching adapter is told that the index changed.
     */
    public final void onEvent(PostEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Profile single = gallery.getSingle();
        if(single != null && single.getAlbums().size() == 1) {
            Object first = single.getAlbums().get(0);
            Intrinsics.checkNotNullExpressionValue(first, "gallery.albums[0]");
            Gallery album = (Gallery)first;
            int index;
            if(Intrinsics.areEqual(event.getType(), GalleryItem.Companion.getType())) {
                GalleryItem newItem = new GalleryItem(JsonParser.INSTANCE.parseObject(event.getPayload()));
                index = album.getGalleryIndex(newItem);
                // The album is read from the current gallery, which is the object the per-kind
                // adapter was built from as long as no later load has replaced it.
                album.getGallery().set(index, newItem);
                RecyclerView.Adapter adapter;
                if(album.getKind() == 0) {
                    adapter = this.gridAdapter;
                    if(adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                } else if(album.getKind() == 1) {
                    adapter = this.linearAdapter;
                    if(adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                } else if(album.getKind() == 2) {
                    // Unlike the other kinds, which only report the changed index, kind 2 also
                    // calls refreshItems on AlbumItemAdapter before the change notice.
                    if(this.listAdapter != null) {
                        AlbumItemAdapter itemAdapter = this.listAdapter;
                        Intrinsics.checkNotNull(itemAdapter);
                        itemAdapter.refreshItems();
                    }

                    adapter = this.listAdapter;
                    if(adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                } else if(album.getKind() == 3) {
                    adapter = this.audioAdapter;
                    if(adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                } else if(album.getKind() == 4) {
                    adapter = this.cardAdapter;
                    if(adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }

    }

    @Override
    public void onStop() {
        // Before the fragment stops, a present player is asked to show its notification with the
        // ic_stat_ic_notification icon.
        if(this.player != null) {
            JcPlayerView jcPlayer = this.player;
            Intrinsics.checkNotNull(jcPlayer);
            jcPlayer.showNotification(R.drawable.ic_stat_ic_notification);
        }

        super.onStop();
    }

    /**
     * These static accessors let the anonymous load callbacks reach this fragment's private fields
     * and its inherited methods, such as getLevel and fadeOutProgress.
     */
    public static final RecyclerView getList(GalleriesFragment $this) {
        return $this.list;
    }
    public static final ProfileList getGallery(GalleriesFragment $this) {
        return $this.gallery;
    }
    public static final void setGallery(GalleriesFragment $this, ProfileList gallery) {
        $this.gallery = gallery;
    }
    public static final AlbumsAdapter getAlbumsAdapter(GalleriesFragment $this) {
        return $this.albumsAdapter;
    }
    public static final void setAlbumsAdapter(GalleriesFragment $this, AlbumsAdapter adapter) {
        $this.albumsAdapter = adapter;
    }
    public static final AlbumItemAdapter getListAdapter(GalleriesFragment $this) {
        return $this.listAdapter;
    }
    public static final void setListAdapter(GalleriesFragment $this, AlbumItemAdapter adapter) {
        $this.listAdapter = adapter;
    }
    public static final AlbumThumbnailAdapter getGridAdapter(GalleriesFragment $this) {
        return $this.gridAdapter;
    }
    public static final void setGridAdapter(GalleriesFragment $this, AlbumThumbnailAdapter adapter) {
        $this.gridAdapter = adapter;
    }
    public static final VideoGalleryAdapter getLinearAdapter(GalleriesFragment $this) {
        return $this.linearAdapter;
    }
    public static final void setLinearAdapter(GalleriesFragment $this, VideoGalleryAdapter adapter) {
        $this.linearAdapter = adapter;
    }
    public static final VideoThumbnailAdapter getCardAdapter(GalleriesFragment $this) {
        return $this.cardAdapter;
    }
    public static final void setCardAdapter(GalleriesFragment $this, VideoThumbnailAdapter adapter) {
        $this.cardAdapter = adapter;
    }
    public static final AudioThumbnailAdapter getAudioAdapter(GalleriesFragment $this) {
        return $this.audioAdapter;
    }
    public static final void setAudioAdapter(GalleriesFragment $this, AudioThumbnailAdapter adapter) {
        $this.audioAdapter = adapter;
    }
    public static final JcPlayerView getPlayer(GalleriesFragment $this) {
        return $this.player;
    }
    public static final Level getLevel(GalleriesFragment $this) {
        return $this.getLevel();
    }
    public static final void notifyLoaded(GalleriesFragment $this) {
        $this.fadeOutProgress();
    }
    /**
     * Rerunning loadContent2 calls loadAsync again, so gallery and the list's adapter are replaced
     * by new ones.
     */
    public static final void reloadContent(GalleriesFragment $this) {
        $this.loadContent2();
    }
    public static final String getFeatureId(GalleriesFragment $this) {
        return $this.featureId;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registers on the default EventBus so that onEvent receives posted PostEvents; this comes
        // after super.onViewCreated and is undone in onDestroyView.
        EventBus.getDefault().register(this);
    }

    public GalleriesFragment() {
    }
}
