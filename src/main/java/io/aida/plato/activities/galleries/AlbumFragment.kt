/*
 * Shows one gallery album, parsed from JSON in the fragment arguments, as a RecyclerView whose
 * layout manager and adapter depend on the album's kind, and fills only the adapter field that
 * matches that kind. The fragment is registered on the EventBus from onViewCreated to
 * onDestroyView. When a gallery-item PostEvent arrives, the changed item replaces its entry in the
 * album and the matching adapter redraws that position. A search bar is set up for every album,
 * but only the kind 2 adapter reacts to queries. The audio player view is re-themed on refresh and
 * shows a notification when the fragment stops.
 */
package io.aida.plato.activities.galleries

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.jcplayer.JcPlayerView
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.Gallery
import io.aida.plato.models.GalleryItem
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.json.JsonParser

class AlbumFragment : StarterFragment() {

    private var recyclerView: RecyclerView? = null
    private var audioPlayer: JcPlayerView? = null
    private lateinit var album: Gallery
    private var featureId: String? = null
    private var searchController: SearchController? = null
    private var gridAdapter: AlbumThumbnailAdapter? = null
    private var listAdapter: VideoGalleryAdapter? = null
    private var searchableAdapter: AlbumItemAdapter? = null
    private var thumbnailAdapter: VideoThumbnailAdapter? = null
    private var audioAdapter: AudioThumbnailAdapter? = null
    private var appBarLayout: View? = null
    private var editContainer: View? = null

    override fun refresh() {
        themer.styleGradientCard(requireView())
        audioPlayer?.setTheme(themer)
    }

    override fun getLayoutResId(): Int {
        return R.layout.album
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Both the bundle and its "album" string must be present, or the !! throws during
        // creation. album is lateinit and is assigned only here, so every later use relies on
        // onCreate having run.
        val strGalleryAlbum = bundle!!.getString("album")!!
        val jsonGalleryAlbum = JsonParser.parseObject(strGalleryAlbum)
        album = Gallery(jsonGalleryAlbum)
        // This may be null, but every branch of setupRecyclerView asserts it with !!, so callers
        // must pass "feature_id" for all five kinds.
        featureId = bundle.getString("feature_id")
    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        appBarLayout = requireView().findViewById(R.id.appbarlayout)
        editContainer = requireView().findViewById(R.id.edit_container)
        audioPlayer = requireView().findViewById(R.id.jcplayer)
    }

    // album.kind: 0 image grid, 1 video galleries, 2 searchable items, 3 audio, 4 videos
    protected fun setupRecyclerView() {
        var layoutManager: RecyclerView.LayoutManager?
        if (album.kind == 0) {
            // Kind 0 uses a two-column grid; every other kind uses a vertical list.
            layoutManager = GridLayoutManager(activity, 2)
            gridAdapter = AlbumThumbnailAdapter(requireActivity(), album, level, featureId!!)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.adapter = wrapAdapter(gridAdapter!!)
        } else if (album.kind == 1) {
            layoutManager = LinearLayoutManager(activity)
            listAdapter = VideoGalleryAdapter(requireActivity(), album, level, featureId!!)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.adapter = wrapAdapter(listAdapter!!)
        } else if (album.kind == 2) {
            layoutManager = LinearLayoutManager(activity)
            searchableAdapter = AlbumItemAdapter(requireActivity(), album, level, featureId!!)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.adapter = wrapAdapter(searchableAdapter!!)
        } else if (album.kind == 3) {
            layoutManager = LinearLayoutManager(activity)
            // Only the audio adapter receives the player view, and its arguments come in a
            // different order from the other adapters.
            audioAdapter = AudioThumbnailAdapter(requireActivity(), level, featureId!!, album, audioPlayer)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.adapter = wrapAdapter(audioAdapter!!)
        } else if (album.kind == 4) {
            layoutManager = LinearLayoutManager(activity)
            thumbnailAdapter = VideoThumbnailAdapter(requireActivity(), album, level, featureId!!)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.adapter = wrapAdapter(thumbnailAdapter!!)
        }
    }

    override fun initData() {
        // Only kind 2 keeps the app bar and edit container visible.
        if(album.kind != 2) {
            appBarLayout!!.visibility = View.GONE
            editContainer!!.visibility = View.GONE

        }
        searchController = SearchController()
        searchController!!.setup(activity, requireView(), this.themer, false, null, object : SearchListener() {
            override fun onSearch(searchQuery: String) {
                // searchableAdapter is assigned only for kind 2, so for other kinds the safe call
                // makes a query a no-op.
                searchableAdapter?.setFilter(searchQuery)
            }

            override fun onOpen() {

            }

            override fun onClose() {
                // Closing the search runs an empty query, which for kind 2 passes "" to setFilter.
                onSearch("")
            }
        })

    }

    override fun onDestroyView() {
        // This matches the register call in onViewCreated, so events stop arriving once the view
        // is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    /**
     * EventBus delivers to this method by its onEvent name and PostEvent parameter type, so
     * renaming it silently stops the updates.
     */
    fun onEvent(postEvent: PostEvent) {
        if (postEvent.type == GalleryItem.TAG) {
            val jsonPost = JsonParser.parseObject(postEvent.json)
            val galleryItem = GalleryItem(jsonPost)
            // The index from the album is used both to overwrite the stored item and as the
            // adapter position to notify.
            val index = album.getGalleryIndex(galleryItem)
            album.gallery[index] = galleryItem
            if(album.kind == 0) {
                gridAdapter?.notifyItemChanged(index)
            }else if(album.kind == 1) {
                listAdapter?.notifyItemChanged(index)
            }else if(album.kind == 2) {
                // For kind 2, the adapter's refreshItems runs before the position is notified.
                searchableAdapter?.refreshItems()
                searchableAdapter?.notifyItemChanged(index)
            } else if (album.kind == 3) {
                audioAdapter?.notifyItemChanged(index)
            } else if (album.kind == 4) {
                thumbnailAdapter?.notifyItemChanged(index)
            }
        }
    }

    override fun onStop() {
        // Each time the fragment stops, the player is asked to show a notification with this icon.
        audioPlayer?.showNotification(R.drawable.ic_stat_ic_notification)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

    }

    override fun initViews2() {
        // The list is built before the progress indicator fades out.
        setupRecyclerView()
        fadeOutProgress()
    }
}
