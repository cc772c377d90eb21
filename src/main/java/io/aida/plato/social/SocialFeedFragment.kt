/*
 * Shows a social feed of posts in one of two modes read from the arguments, with a floating menu
 * for tweeting the feature's Twitter handles. In mode 1, initData wires the menu, and each refresh
 * fetches the timeline remotely and merges it into the existing adapter. Any other mode reloads
 * through loadItem and rebuilds the adapter and paging listener. Both modes also fetch the handle
 * list and rebind the tweet button when it changes. Posted InstagramPost and TwitterItem events
 * remove matching items when their published state fits the mode.
 */
package io.aida.plato.social

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.ScheduleItem
import io.aida.plato.models.SocialLinks
import io.aida.plato.models.Timeline
import io.aida.plato.models.TwitterItem
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SocialFeature
import io.aida.plato.repository2.SocialTagsFeature
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import java.net.URLEncoder

class SocialFeedFragment : StarterFragment() {

    private var featureId: String? = null
    /**
     * Read from the "mode" argument, and getInt yields 0 when it is absent. Value 1 enables the
     * tweet menu and merge-on-refresh. onEvent treats 1 as the published feed and 0 as the
     * unpublished one.
     */
    private var mode: Int = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var postLoader: SocialFeature
    private lateinit var tweetLoader: SocialTagsFeature
    private lateinit var tweetButton: FloatingActionButton
    private lateinit var actionMenu: FloatingActionsMenu
    private lateinit var overlay: View
    private lateinit var loadingContainer: View
    private var adapter: SocialFeedAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * When true, the next merge in mode 1 calls showAllItems once and then clears the flag.
     */
    private var scrollPending: Boolean = false
    /**
     * Kept so the previous scroll listener can be removed before a new one is added. Without that,
     * each rebuild would stack another listener on the RecyclerView.
     */
    private var pagingListener: GenericPagingListener<*>? = null
    /**
     * Starts empty, so the first remote result that differs from it triggers bindTweets.
     */
    private var tweetData: SocialLinks = SocialLinks.empty()

    override fun refresh() {
        val view = requireView()
        themer.applyTheme(view)
        actionMenu.setmAddButtonColorNormal(themer.accentColor())
        tweetButton.setColorNormal(themer.accentColor())
        // Tints the twitter drawable with the theme's secondary colour before it becomes the
        // button icon.
        var twitterIcon = ImageUtils.tint(requireActivity(), R.drawable.twitter_selected, themer.secondaryColor())
        tweetButton.setIconDrawable(BitmapDrawable(twitterIcon))
        // localiser must be set here, since the !! throws otherwise.
        tweetButton.setTitle(localiser!!.getString("social.labels.tweet"))
    }

    override fun initViews() {
        tweetButton = requireView().findViewById(R.id.tweet_btn) as FloatingActionButton
        overlay = requireView().findViewById(R.id.overlay)
        actionMenu = requireView().findViewById(R.id.timeline_posts) as FloatingActionsMenu
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingContainer.visibility = View.GONE
        recyclerView = requireView().findViewById(R.id.list) as RecyclerView
    }

    override fun initData() {
        // The menu listener and tweet binding are set up here only for mode 1. Other modes reach
        // bindTweets only through the remote handle fetch in refresh.
        if (mode == 1) {
            bindMenuListener()
            bindTweets()
        }
        subscriptions.register(this, themer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments and "feature_id" are required, and the !! calls throw otherwise. Both
        // loaders share the same feature id and level.
        val args = arguments!!
        featureId = args.getString("feature_id")
        mode = args.getInt("mode")
        postLoader = SocialFeature(requireActivity(), featureId!!, level)
        tweetLoader = SocialTagsFeature(requireActivity(), featureId!!, level)
    }

    override fun onContentShown() {
        refresh(null)
    }

    override fun refresh(event: ComponentEvent?) {
        if (mode == 1) {
            // Mode 1 does a remote fetch first, then a local loadAsync to read the updated
            // timeline. The adapter must already exist from loadPosts, because the !! calls throw
            // otherwise.
            postLoader.fetchRemote(object : LoadCallback<Timeline>() {
                override fun onSuccess(data: Timeline) {
                    // The event is completed as soon as the remote result arrives, on success and
                    // on failure alike, so the caller's refresh ends either way.
                    event?.complete()
                    if (isViewReady()) {
                        postLoader.loadAsync(object : FragmentCallback<Timeline>(this@SocialFeedFragment) {
                            override fun onResult(success: Boolean, data: Timeline) {
                                // A refresh triggered by an event replaces the whole list. A
                                // content-shown refresh, where event is null, only adds new items.
                                if (event != null) {
                                    adapter!!.replaceAll(data)
                                } else {
                                    adapter!!.addNewItems(data)
                                    if (scrollPending) {
                                        adapter!!.showAllItems()
                                        scrollPending = false
                                    }
                                }
                            }
                        })
                    }
                }

                override fun onFailure(errors: List<String>?) {
                    event?.complete()
                }
            })
        } else {
            // In other modes, the loaded Timeline rebuilds the adapter, layout manager and paging
            // listener from scratch, mirroring loadPosts, and then shows all items.
            postLoader.loadItem(object : LoadCallback<Timeline>() {
                override fun onSuccess(data: Timeline) {
                    event?.complete()
                    if (isViewReady()) {
                        layoutManager = LinearLayoutManager(activity)
                        val listener = GenericPagingListener(postLoader, view, layoutManager, false, "", emptyMap())
                        adapter = SocialFeedAdapter(requireActivity(), level, data, listener, requireView())
                        recyclerView.layoutManager = layoutManager
                        recyclerView.setHasFixedSize(false)
                        recyclerView.adapter = wrapAdapter(adapter!!)
                        pagingListener?.let { recyclerView.removeOnScrollListener(it) }
                        recyclerView.addOnScrollListener(listener)
                        pagingListener = listener
                        adapter!!.showAllItems()
                    }
                }

                override fun onFailure(errors: List<String>?) {
                    event?.complete()
                }
            })
        }
        // This runs in every mode. The tweetData != data check keeps an unchanged handle list from
        // rebinding the button.
        tweetLoader.fetchRemote(object : LoadCallback<SocialLinks>() {
            override fun onSuccess(data: SocialLinks) {
                if (isViewReady() && tweetData != data) {
                    tweetData = data
                    bindTweets()
                }
            }

            override fun onFailure(errors: List<String>?) {

            }
        })
    }

    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.social_feed
    }

    override fun initViews2() {
        loadPosts()
    }

    private fun bindMenuListener() {
        // The overlay follows the menu: visible while it is expanded, gone once it collapses.
        actionMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.UpdateListener {
            override fun onMenuCollapsed() {
                overlay.visibility = View.GONE
            }

            override fun onMenuExpanded() {
                overlay.visibility = View.VISIBLE
            }

        })
    }

    private fun bindTweets() {
        tweetLoader.loadAsync(object : FragmentCallback<SocialLinks>(this) {
            override
            fun onResult(success: Boolean, data: SocialLinks) {
                // With no handles the whole menu is hidden, so the tweet button cannot be reached.
                if (data.twitterHandles.isEmpty()) {
                    actionMenu.visibility = View.GONE
                } else {
                    actionMenu.visibility = View.VISIBLE
                }
                tweetButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // The tweet intent is built only inside the Action handed to
                        // LoginGuard.requireLogin, not directly on click.
                        LoginGuard.requireLogin(activity, level, object : Action {
                            override fun execute() {
                                actionMenu.collapse()
                                val tweetHandlers = data.twitterHandles
                                // Handles are joined with spaces and URL-encoded into the text
                                // parameter. For example, handles a and b become text=a+b.
                                val tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", URLEncoder.encode(StringUtils.join(tweetHandlers, " ")))
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl))
                                // Prefer the Twitter app when it can handle the intent
                                val matches = requireActivity().getPackageManager().queryIntentActivities(intent, 0)
                                // Every resolving activity whose package starts with com.twitter
                                // is checked, and if several match, the last one wins. With no
                                // match the intent keeps no package and the system picks a
                                // handler.
                                for (info in matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                        intent.setPackage(info.activityInfo.packageName)
                                    }
                                }
                                startActivity(intent)
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Initial load of the feed: builds the adapter and paging listener, then hides the progress
     * indicator.
     */
    protected fun loadPosts() {

        postLoader.loadAsync(object : FragmentCallback<Timeline>(this) {
            override fun onResult(success: Boolean, data: Timeline) {
                layoutManager = LinearLayoutManager(activity)
                val listener = GenericPagingListener(postLoader, view, layoutManager, false, "", emptyMap())
                adapter = SocialFeedAdapter(requireActivity(), level, data, listener, requireView())
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(false)
                recyclerView.adapter = wrapAdapter(adapter!!)
                pagingListener?.let { recyclerView.removeOnScrollListener(it) }
                recyclerView.addOnScrollListener(listener)
                pagingListener = listener
                fadeOutProgress()
            }
        })
    }

    fun onEvent(event: PostEvent) {
        var item: ScheduleItem? = null

        // Only items whose published state matches this feed's mode are passed on
        if (event.type == InstagramPost.typeName()) {
            item = InstagramPost(JsonParser.parseObject(event.data))
            // Published items are kept only in mode 1 and unpublished ones only in mode 0. For
            // example, a published post in mode 0 makes the first clause true and is dropped. A
            // null isPublished throws at !!.
            if (item.isPublished!! && mode != 1 || !item.isPublished!! && mode != 0) {
                item = null
            }
        } else if (event.type == TwitterItem.typeName()) {
            item = TwitterItem(JsonParser.parseObject(event.data))
            if (item.isPublished!! && mode != 1 || !item.isPublished!! && mode != 0) {
                item = null
            }
        }

        // The adapter stays null until a load has built it. The freshly parsed item is passed to
        // removeItem, so any match depends on how the adapter compares items.
        if (adapter != null && item != null) {
            adapter!!.removeItem(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so onEvent runs only while the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }


}
