/*
 * Shows one forum feature's posts in a paged list and lets signed-in users start text or photo
 * posts. onCreate reads the feature id and builds two repositories. initViews2 fetches the section
 * list, then loads posts and builds the adapter. refresh fetches posts remotely and reloads them
 * through ForumTimelineCallback. The floating buttons lead to NewPostActivity, either directly or
 * through a gallery/camera picker, and results return through onActivityResult as request codes
 * 1000 (camera), 1001 (gallery) and 1002 (new post). EventBus delivers PostEvent and
 * PostDeletedEvent to the adapter while the view exists.
 */
package io.aida.plato.activities.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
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
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.SectionList
import io.aida.plato.models.PostList
import io.aida.plato.models.Organization
import io.aida.plato.models.Post
import io.aida.plato.models.Section
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.ForumsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostRepository
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import java.io.File
import java.io.IOException
import java.util.UUID

class ForumPostsFragment2 : StarterFragment() {

    /**
     * Built from the feature's config in onCreate; for non-admins, onContentReady uses it to
     * decide which post buttons stay visible.
     */
    private lateinit var layoutSettings: ForumLayoutSettings
    /**
     * Fetches the remote section list in initViews2.
     */
    private lateinit var feedLoader: ForumsFeature
    /**
     * Fetches and loads posts; it is also handed to GenericPagingListener so scrolling can page
     * through it.
     */
    private lateinit var postsLoader: PostRepository
    private lateinit var timelineState: Section
    private lateinit var adapter: ForumPostsAdapter
    private lateinit var fabMenu: FloatingActionsMenu
    private lateinit var layoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var recyclerView: RecyclerView
    /**
     * Read from the fragment arguments in onCreate; later code dereferences it with !!, so it must
     * be non-null from then on.
     */
    private var featureId: String? = null
    private lateinit var overlay: View
    private lateinit var bottomSheet: BottomSheetLayout
    private lateinit var postButton: FloatingActionButton
    private lateinit var cameraButton: FloatingActionButton
    private lateinit var loadingContainer: View
    /**
     * Its id, or null while unset, is forwarded as category_id on every NewPostActivity launch.
     */
    private var category: Organization? = null
    /**
     * Set when NewPostActivity returns RESULT_OK (request 1002); the next reload with a null
     * action consumes it by calling showAllItems and then clears it.
     */
    private var postAdded: Boolean = false
    /**
     * Camera target or saved gallery copy, shared between a launch and its result; persisted under
     * "photo_file_path" so a recreated fragment can still find the camera's output.
     */
    private var photoFile: File? = null

    /**
     * Gives the lateinit timelineState a value before any remote section arrives, so reading it
     * can't throw.
     */
    init {
        timelineState = Section(JsonBuilder().build())
    }

    override fun getLayoutResId(): Int {
        return R.layout.forum_posts
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments.
        featureId = arguments!!.getString("feature_id")
        // Restores the pending camera file saved by onSaveInstanceState; null on a fresh start.
        photoFile = savedInstanceState?.getString("photo_file_path")?.let { File(it) }

        var database = level.createDatabase(requireActivity())
        var app = database.app
        // Both getFeature and its result are forced non-null, so an unknown feature id throws
        // here.
        var feature = app.getFeature(featureId!!)!!
        var featureConfig = feature.featureConfig

        layoutSettings = ForumLayoutSettings(featureConfig)


        postsLoader = PostRepository(requireActivity(), featureId!!, level)
        feedLoader = ForumsFeature(requireActivity(), featureId!!, level)
    }

    override fun initData() {
        setupFabListeners()
        subscriptions.register(this, themer)
    }

    /**
     * Passes a non-null action, so the reload replaces every adapter item rather than appending.
     */
    override fun onContentShown() {
        refresh(ForumRefreshEvent())
    }

    /**
     * Admins get all three buttons forced visible. Others only have buttons hidden according to
     * layoutSettings, never shown here, so they rely on the layout's defaults. The menu becomes
     * INVISIBLE and keeps its space, while the buttons become GONE.
     */
    override fun onContentReady() {
        val currentUser : User? = userService.currentUser
        if (currentUser != null && currentUser!!.isAdmin()) {
            fabMenu.visibility = View.VISIBLE
            postButton.visibility = View.VISIBLE
            cameraButton.visibility = View.VISIBLE
        } else{
            if (!layoutSettings.hasPostContent()){
                fabMenu.visibility = View.INVISIBLE
            }
            if (!layoutSettings.showPostText()){
                postButton.visibility = View.GONE
            }
            if (!layoutSettings.showPostImage()){
                cameraButton.visibility = View.GONE
            }

        }
    }

    /**
     * Only events whose type equals Post.typeName() are parsed. Events that arrive before
     * initViews2 has created the adapter are dropped.
     */
    fun onEvent(event: PostEvent) {

        var newPost: Post? = null
        if (event.getType().equals(Post.typeName())) {
            newPost = Post(JsonParser.parseObject(event.json))
        }

        if (this::adapter.isInitialized && newPost != null) {
            adapter.updateItem(newPost)
        }
    }

    /**
     * Same filtering as the PostEvent handler, but the parsed post is removed from the adapter
     * instead of updated.
     */
    fun onEvent(event: PostDeletedEvent) {
        var postRemoved: Post? = null
        if (event.getType().equals(Post.typeName())) {
            postRemoved = Post(JsonParser.parseObject(event.json))
        }

        if (this::adapter.isInitialized && postRemoved != null) {
            adapter.removeItem(postRemoved)
        }
    }

    /**
     * Must run before initData and applyTheme, which use these lateinit views.
     */
    override fun initViews() {
        postButton = requireView().findViewById(R.id.post_btn)
        cameraButton = requireView().findViewById(R.id.camera_btn)
        overlay = requireView().findViewById(R.id.overlay)
        fabMenu = requireView().findViewById(R.id.timeline_posts)
        bottomSheet = requireView().findViewById(R.id.bottomsheet)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingContainer.setVisibility(View.GONE)
        recyclerView = requireView().findViewById(R.id.list)
    }

    /**
     * Buttons get the accent colour as background and icons tinted with the secondary colour;
     * titles come from localised keys.
     */
    override fun applyTheme() {
        themer.styleGradientCard(requireView())
        fabMenu.setmAddButtonColorNormal(themer.accentColor())
        postButton.setColorNormal(themer.accentColor())
        postButton.setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.getTintedBitmap(requireActivity(), R.drawable.floating_post, themer.secondaryColor())))
        cameraButton.setColorNormal(themer.accentColor())
        cameraButton.setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.getTintedBitmap(requireActivity(), R.drawable.floating_camera, themer.secondaryColor())))
        postButton.setTitle(localiser.getString("timeline.labels.message"))
        cameraButton.setTitle(localiser.getString("timeline.labels.photo"))
    }

    /**
     * Two-stage load: the remote section list first, then the post list. Only after both succeed
     * is the adapter built, so event handlers and reloads stay no-ops until then. A success
     * callback that arrives once the view isn't ready does nothing.
     */
    override fun initViews2() {
        feedLoader.fetchRemote(object : LoadCallback<SectionList>() {
            override fun onSuccess(data: SectionList) {
                if (isViewReady()) {

                    // If there is no single category, the previous timelineState is kept.
                    val section = data.onlyCategory
                    if (section != null) {
                        if (timelineState != section) {
                            timelineState = section
                        }
                    }

                    postsLoader.loadAsync(object : FragmentCallback<PostList>(this@ForumPostsFragment2) {
                        override fun onResult(success: Boolean, timelineItems: PostList) {
                            // A fresh layout manager, paging listener and adapter are created on
                            // each call, and the listener is added to the RecyclerView alongside
                            // any existing ones.
                            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(getActivity())
                            val scrollListener = GenericPagingListener(postsLoader, view, layoutManager, false, "", emptyMap())
                            adapter = ForumPostsAdapter(requireActivity(), level, featureId!!, timelineItems, scrollListener, requireView(), bottomSheet)
                            recyclerView.setLayoutManager(layoutManager)
                            recyclerView.setHasFixedSize(false)
                            recyclerView.setAdapter(wrapAdapter(adapter))
                            recyclerView.addOnScrollListener(scrollListener)
                            RecyclerViews.disableChangeAnimations(recyclerView)

                            fadeOutProgress()
                        }
                    })
                }
            }
            // Only the first error message is shown, but the progress indicator is hidden whenever
            // the view is ready.
            override fun onFailure(errors: List<String>) {
                if (isViewReady()) {
                    fadeOutProgress()
                    if (errors.isNotEmpty()) {
                        ToastUtils.showInfoToast(activity, errors.first())
                    }
                }
            }
        })
    }

    /**
     * Runs after a remote post fetch. On success it executes the optional action and then reloads
     * the stored list through ForumReloadCallback. On failure it only executes the action, so no
     * reload happens.
     */
    private inner class ForumTimelineCallback(private val action: ComponentEvent?) : LoadCallback<PostList>() {
        override fun onSuccess(item: PostList) {
            if (action != null) {
                action.execute()
            }
            postsLoader.loadAsync(ForumReloadCallback(this@ForumPostsFragment2))
        }

        override fun onFailure(errors: List<String>) {
            if (action != null) {
                action.execute()
            }
        }

        private inner class ForumReloadCallback(fragment: Fragment) : FragmentCallback<PostList>(fragment) {
            override fun onResult(success: Boolean, timelineItems: PostList) {
                // A refresh can finish before initViews2 has built the adapter; the reload is then
                // discarded.
                if (!this@ForumPostsFragment2::adapter.isInitialized) {
                    return
                }
                // Example: onContentShown passes ForumRefreshEvent, so items are replaced. With a
                // null action, new items are appended, and if a post was just added, showAllItems
                // runs once and postAdded resets to false.
                if (action != null) {
                    adapter.replaceAll(timelineItems)
                } else {
                    adapter.addNewItems(timelineItems)
                    if (postAdded) {
                        adapter.showAllItems()
                        postAdded = false
                    }
                }
            }
        }
    }

    /**
     * Starts the remote fetch; any reload and the execution of the action happen later in
     * ForumTimelineCallback.
     */
    override fun refresh(action: ComponentEvent?) {
        postsLoader.fetchRemote(ForumTimelineCallback(action))
    }

    /**
     * Depends on initViews having assigned the buttons, menu and overlay, since reading them
     * earlier throws for lateinit.
     */
    private fun setupFabListeners() {
        // The overlay tracks the menu state: shown while expanded, hidden when collapsed.
        fabMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnUpdateListener {
            override fun onMenuExpanded() {
                overlay.setVisibility(View.VISIBLE)
            }

            override fun onMenuCollapsed() {
                overlay.setVisibility(View.GONE)
            }
        })

        postButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The menu collapse and launch run inside LoginGuard's Action rather than directly
                // in the click handler.
                LoginGuard.requireLogin(activity, level, object : Action {
                    override fun perform() {
                        fabMenu!!.collapse()
                        val intent = Intent(activity, NewPostActivity::class.java)
                        val intentBuilder = IntentBuilder(intent)
                        // An empty path together with post_image false asks NewPostActivity for a
                        // text-only post.
                        intentBuilder.putString("path", "")
                        intentBuilder.setLevel(level)
                        intentBuilder.putBoolean("post_image", false)
                        intentBuilder.putBoolean("show_title", true)
                        intentBuilder.putString("category_id", category?.id)
                        intentBuilder.putString("feature_id", featureId)
                        intentBuilder.commit()
                        // Request 1002 lets onActivityResult set postAdded when the post succeeds.
                        startActivityForResult(intent, 1002)
                    }
                })
            }
        })
        cameraButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LoginGuard.requireLogin(activity, level, object : Action {
                    override fun perform() {
                        fabMenu.collapse()
                        showPickerSheet()
                    }
                })
            }
        })
    }

    /**
     * Shows a bottom sheet offering gallery or camera; each choice first asks for its runtime
     * permission through Dexter.
     */
    private fun showPickerSheet() {
        val sheetActivity = requireActivity()
        val title = localiser.getString("timeline.labels.upload_photo")
        val bottomSheetCallback = object : MenuSheetView.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // The sheet is dismissed before the permission flow starts, whichever item was
                // tapped.
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet()
                }
                if (menuItem.itemId == R.id.from_gallery) {
                    // Gallery needs READ_EXTERNAL_STORAGE; once it is granted, a GET_CONTENT
                    // chooser for images returns under request 1001. A denial does nothing.
                    Dexter.withActivity(activity)
                            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    val intent = Intent()
                                    intent.type = "image/*"
                                    intent.action = Intent.ACTION_GET_CONTENT
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                                }
                            }).check()
                } else if (menuItem.itemId == R.id.take_photo) {
                    // Camera permission must be granted before openCamera creates its output file.
                    Dexter.withActivity(activity).withPermission(Manifest.permission.CAMERA)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    openCamera()
                                }
                            })
                            .check()
                }
                // Reports every item as handled, including ones that match neither id.
                return true
            }
        }

        val menuSheetView = MenuSheetView(sheetActivity,
                MenuSheetView.MenuType.LIST, title,
                bottomSheetCallback)

        // Menu titles are replaced with localised strings after inflation and before the sheet is
        // shown.
        menuSheetView.inflateMenu(R.menu.pick_image)
        val menu = menuSheetView.menu
        val gallery = menu.findItem(R.id.from_gallery)
        val takePhoto = menu.findItem(R.id.take_photo)
        gallery.title = localiser.getString("timeline.labels.from_gallery")
        takePhoto.title = localiser.getString("timeline.labels.take_photo")
        bottomSheet.showWithSheetView(menuSheetView)
    }

    /**
     * Creates the output file first so the camera app can write into it through a FileProvider URI
     * whose authority is the package name. The write-grant flag lets the camera app open that URI.
     * The result returns under 1000.
     */
    private fun openCamera() {
        photoFile = FileUtils.createFile(requireActivity(), level, ".png")
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val intentBuilder = IntentBuilder(pictureIntent)
        intentBuilder.putParcelable(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(requireActivity(),
                        requireActivity().packageName, photoFile!!))
        intentBuilder.commit()
        pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(pictureIntent, 1000)
    }

    /**
     * Copies the bitmap into a new file in the cache directory and repoints photoFile at it, so
     * the gallery path can hand NewPostActivity a local file. It returns the same bitmap it was
     * given.
     */
    @Throws(IOException::class)
    private fun saveBitmapToTempFile(bitmap: Bitmap): Bitmap {
        val context = requireActivity()
        val outputDir = context.cacheDir
        val outputFile = File.createTempFile(UUID.randomUUID().toString(), "png", outputDir)
        FileUtils.saveBitmap(bitmap, outputFile)
        photoFile = File(outputFile.path)
        return bitmap
    }

    /**
     * Results that arrive while the view isn't ready are dropped entirely, including a 1002
     * result, which then leaves postAdded unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!isViewReady()) {
            return
        }

        // On success the captured file's path is passed to NewPostActivity as an image post; on
        // cancel or failure the empty file is deleted. Either way photoFile is cleared, since the
        // path has already been handed on.
        if (requestCode == 1000){
            if (resultCode == Activity.RESULT_OK) {

                val intent = Intent(activity, NewPostActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.putString("path", photoFile!!.absolutePath)
                intentBuilder.setLevel(level)
                intentBuilder.putBoolean("post_image", true)
                intentBuilder.putBoolean("show_title", true)
                intentBuilder.putString("category_id", category?.id)
                intentBuilder.putString("feature_id", featureId)
                intentBuilder.commit()
                startActivityForResult(intent, 1002)

            } else {
                if (photoFile != null) {
                    photoFile!!.delete()
                }
            }
            photoFile = null
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // Post added
            postAdded = true
        }
        // Checked separately from the 1000/1002 chain, but the codes differ, so at most one branch
        // runs.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImage = data.data
                try {
                    // Decodes the picked content URI into a bitmap; an IOException from here or
                    // from the cache copy shows the failure toast and launches nothing.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImage)
                    saveBitmapToTempFile(bitmap)
                    val intent = Intent(activity, NewPostActivity::class.java)
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.putString("path", photoFile!!.absolutePath)
                    intentBuilder.setLevel(level)
                    intentBuilder.putBoolean("post_image", true)
                    intentBuilder.putBoolean("show_title", true)
                    intentBuilder.putString("category_id", category?.id)
                    intentBuilder.putString("feature_id", featureId)
                    intentBuilder.commit()
                    startActivityForResult(intent, 1002)
                    // The path has already been handed to NewPostActivity, so the shared field is
                    // cleared.
                    photoFile = null
                } catch (e: IOException) {
                    ToastUtils.showInfoToast(activity, localiser.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }
            } else {
                // A cancelled pick, or one that returns no data, shows the same failure toast.
                ToastUtils.showInfoToast(activity, localiser.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * Saves the file path only while a camera capture is pending, so onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photo_file_path", it.absolutePath) }
    }

    /**
     * Unregisters before the view is torn down, pairing with the registration in onViewCreated so
     * the onEvent handlers only run while views exist.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after the base class has set up the view, so incoming events can safely touch
        // view-bound state.
        EventBus.getDefault().register(this)
    }
}
