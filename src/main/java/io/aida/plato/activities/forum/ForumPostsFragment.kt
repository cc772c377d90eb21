/*
 * Shows a forum category's posts in a paged list and lets the user start new text or photo posts
 * from a floating action menu. Stored posts are loaded once to build the adapter. Each refresh
 * fetches remotely and then reloads the stored posts into that adapter through the nested
 * callbacks. Photo posts take one of two paths: camera capture into a file, or a gallery pick
 * cached to a temp file. Either path then opens the post editor with that file's path, with the
 * file kept in a field across the activity round trip. EventBus post events added or updated rows
 * while the view exists.
 */
package io.aida.plato.activities.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.Category
import io.aida.plato.models.Post
import io.aida.plato.models.PostList
import io.aida.plato.repository2.CategoryPostRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginAction
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Data flows from onCreate (arguments and repository) to initViews2 (adapter), so postsLoader must
 * exist before any load or refresh is started.
 */
class ForumPostsFragment : StarterFragment() {


    override fun getLayoutResId(): Int {
        return R.layout.forum_posts
    }

    /**
     * Taken from the "feature_id" argument; it is sent to the post editor and used to look up the
     * feature's config.
     */
    private var featureId: String? = null
    private var category: Category? = null
    private var postsLoader: CategoryPostRepository? = null
    private var postButton: FloatingActionButton? = null
    private var cameraButton: FloatingActionButton? = null
    private var actionsMenu: FloatingActionsMenu? = null
    private var overlay: View? = null
    private var loadingContainer: View? = null
    private var list: RecyclerView? = null
    private var postsAdapter: ForumPostsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Built from the feature config in onCreate and read in onContentReady to hide menu buttons
     * for non-admins.
     */
    private var permissions: ForumLayoutSettings? = null
    private var bottomSheet: BottomSheetLayout? = null
    /**
     * The image file for the photo post in progress. It is set by launchCameraIntent or
     * cacheBitmap, read in onActivityResult and saved across recreation under "photo_path".
     */
    private var photoFile: File? = null
    /**
     * Set when the post editor returns RESULT_OK. It is cleared only in RefreshCallback's
     * listener-free branch, after scrolling the list to the top.
     */
    private var postAdded: Boolean = false

    override fun initViews() {
        postButton = requireView().findViewById<View>(R.id.post_btn) as FloatingActionButton
        cameraButton = requireView().findViewById<View>(R.id.camera_btn) as FloatingActionButton
        overlay = requireView().findViewById(R.id.overlay)
        actionsMenu = requireView().findViewById<View>(R.id.timeline_posts) as FloatingActionsMenu
        bottomSheet = requireView().findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        loadingContainer = requireView().findViewById(R.id.loading_container)
        // The loading container starts hidden.
        loadingContainer!!.visibility = View.GONE
        list = requireView().findViewById<View>(R.id.list) as RecyclerView
    }

    override fun applyTheme() {
        themer.applyTo(requireView())
        actionsMenu!!.setmAddButtonColorNormal(themer.getPrimaryColor())
        postButton!!.setColorNormal(themer.getPrimaryColor())
        postButton!!.setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.tintedBitmap(requireActivity(), R.drawable.floating_post, themer.getIconColor())))
        cameraButton!!.setColorNormal(themer.getPrimaryColor())
        cameraButton!!.setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.tintedBitmap(requireActivity(), R.drawable.floating_camera, themer.getIconColor())))
        postButton!!.setTitle(localiser!!.getString("timeline.labels.message"))
        cameraButton!!.setTitle(localiser!!.getString("timeline.labels.photo"))
    }

    /**
     * Builds the list only after the first local load returns. Until then postsAdapter stays null,
     * which the event handlers check for.
     */
    override fun initViews2() {
        // load the stored posts and set up the list
        postsLoader!!.loadAsync(object : FragmentCallback<PostList>(this) {
            override fun onResult(success: Boolean, timelineItems: PostList) {
                layoutManager = LinearLayoutManager(activity)
                // The same paging listener goes to the adapter and is registered as the scroll
                // listener, so scrolling near the end can pull more pages from postsLoader.
                val pagingListener = GenericPagingListener(postsLoader, view, layoutManager, false, "", emptyMap())
                postsAdapter = ForumPostsAdapter(requireActivity(), level, featureId!!, timelineItems, pagingListener, requireView(), bottomSheet!!)
                list!!.layoutManager = layoutManager
                list!!.setHasFixedSize(false)
                list!!.adapter = wrapAdapter(postsAdapter!!)
                list!!.addOnScrollListener(pagingListener)
                RecyclerViews.applyDefaults(list)
                fadeOutProgress()
            }
        })
    }

    override fun onContentReady() {
        // user allowed?
        val currentUser = userService!!.getCurrentUser()
        // check if user has sufficient access rights
        if (currentUser != null && currentUser!!.isAdmin()) {
            // Admins get the menu and both buttons made visible, whatever the feature settings
            // say.
            actionsMenu!!.visibility = View.VISIBLE
            postButton!!.visibility = View.VISIBLE
            cameraButton!!.visibility = View.VISIBLE
        } else {
            // For non-admins these checks only hide views and never set them visible. A control
            // whose flag is enabled keeps the visibility it already had.
            if (!permissions!!.isMenuEnabled()) {
                actionsMenu!!.visibility = View.INVISIBLE
            }
            if (!permissions!!.isMessageEnabled()) {
                postButton!!.visibility = View.GONE
            }
            if (!permissions!!.isPhotoEnabled()) {
                cameraButton!!.visibility = View.GONE
            }
        }

    }

    override fun onContentShown() {
        // Passes a non-null listener that does nothing. When the fetch succeeds, RefreshCallback
        // then takes its refreshItems branch rather than setItems.
        refresh(object : ComponentEvent() {
            override fun onComplete() {
            }
        })
    }

    override fun initData() {
        initActions()
        subscriptions.register(this, themer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera file path saved in onSaveInstanceState. Without it, a camera result
        // delivered after recreation would have no file to post.
        savedInstanceState?.getString("photo_path")?.let { photoFile = File(it) }
        val args = arguments
        featureId = args!!.getString("feature_id")
        // Requires the "feature_id" and "category" arguments and a feature with that id in the app
        // store. Any of these missing throws at the !! operators.
        val levelOptionsPermissions = level!!.getAppStore(requireActivity()).getApp().getFeature(featureId!!)!!.featureConfig
        permissions = ForumLayoutSettings(levelOptionsPermissions)
        val categoryStr = args!!.getString("category")
        val categoryJson = JsonParser.parseObject(categoryStr!!)
        category = Category(categoryJson)
        postsLoader = CategoryPostRepository(requireActivity(), featureId!!, level!!, category!!.getId())
    }

    override fun refresh(listener: ComponentEvent?) {
        // Fetches remotely. PostsLoadCallback notifies the listener and then reloads the stored
        // posts.
        postsLoader!!.fetchRemote(PostsLoadCallback(listener))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photo_path", it.absolutePath) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with the unregister in onDestroyView, so onEvent handlers run
        // only while the fragment has a view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initActions() {
        // The overlay is shown while the action menu is expanded and hidden when it collapses.
        actionsMenu!!.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuCollapsed() {
                overlay!!.visibility = View.GONE
            }

            override fun onMenuExpanded() {
                overlay!!.visibility = View.VISIBLE
            }
        })

        postButton!!.setOnClickListener {
            // The post action is handed to LoginGuard as a LoginAction. It collapses the menu and
            // opens the editor for a text post: empty path and post_image false.
            LoginGuard.requireLogin(activity,
                    level,
                    object : LoginAction {
                        override fun proceed() {
                            actionsMenu!!.collapse()
                            val intent = Intent(activity, NewPostActivity::class.java)
                            val config = IntentBuilder(intent)
                            config.putString("path", "")
                            config.putLevel(level)
                            config.putBoolean("post_image", false)
                            config.putBoolean("show_title", true)
                            config.putString("category_id", category!!.getId())
                            config.putString("feature_id", featureId)
                            config.apply()
                            // create post request
                            startActivityForResult(intent, 1002)
                        }
                    })
        }

        cameraButton!!.setOnClickListener {
            LoginGuard.requireLogin(activity,
                    level,
                    object : LoginAction {
                        override fun proceed() {
                            actionsMenu!!.collapse()
                            // Photo posts go through the picker sheet instead of opening the
                            // editor directly.
                            showPickerMenu()
                        }
                    })
        }
    }


    private fun showPickerMenu() {
        // The click handler first dismisses the sheet if it is showing. It then checks the
        // permission the chosen source needs, and starts the gallery or camera flow only when that
        // permission is granted. Returning true marks the click as handled.
        val sheet = MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, localiser!!.getString("timeline.labels.upload_photo"), MenuSheetView.OnMenuItemClickListener { menuItem ->
            if (bottomSheet!!.isSheetShowing()) {
                bottomSheet!!.dismissSheet()
            }
            if (menuItem.itemId == R.id.from_gallery) {
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                val intent = Intent()
                                intent.type = "image/*"
                                intent.action = Intent.ACTION_GET_CONTENT
                                // pick image request
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                            }
                        }).check()
            } else if (menuItem.itemId == R.id.take_photo) {
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                launchCameraIntent()
                            }
                        })
                        .check()
            }
            true
        })

        // Menu titles are replaced with localised strings after inflation, before the sheet is
        // shown.
        sheet.inflateMenu(R.menu.pick_image)
        val menu = sheet.getMenu()
        val fromGalleryItem = menu.findItem(R.id.from_gallery)
        val takePhotoItem = menu.findItem(R.id.take_photo)
        fromGalleryItem.title = localiser!!.getString("timeline.labels.from_gallery")
        takePhotoItem.title = localiser!!.getString("timeline.labels.take_photo")
        bottomSheet!!.showWithSheetView(sheet)
    }

    private fun launchCameraIntent() {
        // The target file is kept in photoFile so onActivityResult can pass its path to the
        // editor, or delete it if capture is cancelled.
        photoFile = FileUtils.createFile(requireActivity(), level, ".png")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val config = IntentBuilder(intent)
        // The file URI uses the app's package name as the FileProvider authority. The write-grant
        // flag added below lets the camera app write the image to it.
        config.putUri(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, photoFile!!))
        config.apply()
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // image capture request
        startActivityForResult(intent, 1000)
    }

    @Throws(IOException::class)
    private fun cacheBitmap(bm: Bitmap): Bitmap {
        val temp = File.createTempFile(UUID.randomUUID().toString(), "png", requireActivity().cacheDir)
        FileUtils.saveBitmap(bm, temp)
        photoFile = File(temp.path)
        return bm
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results that arrive while the view is not ready are dropped, including a captured photo,
        // whose file is then neither posted nor deleted here.
        if (isViewReady()) {
            if (requestCode == 1000) {
                // A successful capture opens the editor with the captured file's path and
                // post_image true.
                if (resultCode == Activity.RESULT_OK) {
                    val intent = Intent(activity, NewPostActivity::class.java)
                    val config = IntentBuilder(intent)
                    config.putString("path", photoFile!!.absolutePath)
                    config.putLevel(level)
                    config.putBoolean("post_image", true)
                    config.putBoolean("show_title", true)
                    config.putString("category_id", category!!.getId())
                    config.putString("feature_id", featureId)
                    config.apply()
                    startActivityForResult(intent, 1002)
                } else {
                    // On cancel or failure the unused capture file is deleted.
                    if (photoFile != null) {
                        photoFile!!.delete()
                    }
                }
                // Cleared in both cases, so a later result cannot reuse this capture's file.
                photoFile = null
            } else if (requestCode == 1002) {
                if (resultCode == Activity.RESULT_OK) {
                    // Only marks the addition; RefreshCallback uses the flag to scroll to the top
                    // when the list is next reloaded without a listener.
                    postAdded = true
                }
            }
            // This is a separate if rather than else-if, but request codes 1000, 1001 and 1002 are
            // distinct, so at most one branch runs per result.
            if (requestCode == 1001) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        val source = intent.data
                        try {
                            // Decodes the picked image, then copies it into the cache through
                            // cacheBitmap so the editor gets a file path rather than a content
                            // URI.
                            val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, source)
                            cacheBitmap(bitmap)
                            val intent = Intent(activity, NewPostActivity::class.java)
                            val config = IntentBuilder(intent)
                            config.putString("path", photoFile!!.absolutePath)
                            config.putLevel(level)
                            config.putBoolean("post_image", true)
                            config.putBoolean("show_title", true)
                            config.putString("category_id", category!!.getId())
                            config.putString("feature_id", featureId)
                            config.apply()
                            startActivityForResult(intent, 1002)
                            photoFile = null
                        } catch (e: IOException) {
                            ToastUtils.show(activity, localiser!!.getString("global.message.image_setting_failure"))
                            e.printStackTrace()
                        }

                    } else {
                        ToastUtils.show(activity, localiser!!.getString("global.message.image_setting_failure"))
                    }
                } else {
                    // Any non-OK gallery result, including the user cancelling, shows the failure
                    // toast.
                    ToastUtils.show(activity, localiser!!.getString("global.message.image_setting_failure"))
                }
            }
        }

    }

    /**
     * Ignores events whose type is not Post.typeName(), and events that arrive before initViews2
     * has built the adapter.
     */
    fun onEvent(event: PostEvent) {
        var post: Post? = null
        val postId = Post.typeName()
        if (event.getType() == postId) {
            val json = JsonParser.parseObject(event.getPayload())
            post = Post(json)
        }
        if (postsAdapter != null && post != null) {
            postsAdapter!!.addItem(post)
        }
    }

    /**
     * Matching posts are passed to updateItem, not removed, so the adapter decides how a deleted
     * post is shown.
     */
    fun onEvent(event: PostDeletedEvent) {
        var post: Post? = null
        val postId = Post.typeName()
        if (event.getType() == postId) {
            val json = JsonParser.parseObject(event.getJson())
            post = Post(json)
        }

        if (postsAdapter != null && post != null) {
            postsAdapter!!.updateItem(post)
        }
    }

    /**
     * Repository callbacks
     */
    private inner class PostsLoadCallback(
            private val listener: ComponentEvent?) : LoadCallback<PostList>() {

        /**
         * A failed fetch only completes the listener. The stored posts are not reloaded, so the
         * list keeps its current items.
         */
        override fun onFailure(errors: List<String>) {
            if (listener != null) {
                listener.onComplete()
            }
        }

        /**
         * The listener is completed before the local reload finishes, so onComplete fires before
         * the list shows the fetched posts.
         */
        override fun onSuccess(data: PostList) {
            if (listener != null) {
                listener.onComplete()
            }
            // reload the stored posts once the fetch has finished
            postsLoader!!.loadAsync(RefreshCallback(this@ForumPostsFragment))
        }

        /**
         * Inner to PostsLoadCallback so it can read that callback's listener and choose between
         * the two update paths.
         */
        private inner class RefreshCallback internal constructor(fragment: Fragment) : FragmentCallback<PostList>(fragment) {

            /**
             * With no listener, the adapter's items are replaced and, after a successful new post,
             * the list scrolls to the top and the flag is cleared. With a listener, refreshItems
             * is used instead and postAdded is left set.
             */
            override fun onResult(success: Boolean, posts: PostList) {
                if (listener == null) {
                    postsAdapter!!.setItems(posts)
                    if (postAdded) {
                        postsAdapter!!.scrollToTop()
                        postAdded = false
                    }
                } else {
                    postsAdapter!!.refreshItems(posts)
                }
            }
        }
    }

}
