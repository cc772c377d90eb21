/*
 * Shows a feature's timeline feed in a paging RecyclerView, with optional group filters or a
 * hashtag, and a floating menu for making text, photo, video and audio posts or opening the admin
 * screen. onCreate reads the arguments and builds TimelineSettings and TimelineRepository.
 * initViews2 then builds the adapter and paging listener: on the unfiltered path it does so after
 * a local loadAsync, and on the filtered path it starts with an empty list and calls
 * refresh(null). Each post button launches a capture or editor activity under its own request
 * code, and onActivityResult forwards the media to NewPostActivity under 1002. A successful 1002
 * sets refreshNeeded, which the next refresh result uses. EventBus post events update or remove
 * single items while the view exists.
 */
package io.aida.plato.activities.timeline

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crowdfire.cfalertdialog.CFAlertDialog
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.karumi.dexter.listener.single.BasePermissionListener

import de.greenrobot.event.EventBus

import io.aida.plato.Level
import io.aida.plato.activities.admin.AdminModalActivity
import io.aida.plato.activities.posts.FramedPhotoActivity
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.StarterFragment
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.camera.CameraActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Post
import io.aida.plato.models.ProfileItem
import io.aida.plato.models.ScheduleItemList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.TimelineRepository
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.recycler.disableChangeAnimations
import io.aida.plato.util.Action
import io.aida.plato.util.Display
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils

import kotlinx.android.synthetic.main.timeline.*
import kotlinx.android.synthetic.main.timeline_filter_item.view.*

import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Every later hook uses fields set in onCreate (timelineConfig, timelineRepository, moreIcon), so
 * they rely on the Android order of onCreate before view creation; timelineConfig and moreIcon are
 * lateinit and throw if read earlier.
 */
class TimelineFragment : StarterFragment() {
    /**
     * Declared nullable but always assigned in onCreate, which is why later code dereferences it
     * with !!.
     */
    private var timelineRepository: TimelineRepository? = null
    /**
     * Stays null until initViews2 builds it, and on the unfiltered path that happens only once
     * loadAsync has returned; the event handlers, onPauseCleanup and TimelineItemsCallback check
     * for null for that reason.
     */
    private var timelineAdapter: TimelineAdapter? = null
    /**
     * Rebuilt on every initViews2 call that has selected groups; when no groups are selected it
     * keeps its previous value but is no longer attached to anything visible.
     */
    private var filterAdapter: FilterAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the media file across an activity round trip: the audio button sets it before starting
     * the recorder and a cancelled 1022 result deletes it; a gallery image sets it through
     * saveBitmapToTempFile and clears it once its path is in the NewPostActivity intent.
     */
    private var photoFile: File? = null
    /**
     * Set only when NewPostActivity (request 1002) returns OK; the next append-style result, in
     * refresh or in TimelineItemsCallback, calls refreshList once and resets it to false.
     */
    private var refreshNeeded = false
    private lateinit var timelineConfig: TimelineSettings
    /**
     * When non-null, this sends both initViews2 and refresh down the loadItems path, and it is
     * also the tag given to the paging listener and the "prefill" extra sent to NewPostActivity.
     */
    private var hashtag: String? = null
    private var featureId: String? = null
    private lateinit var moreIcon: Bitmap
    /**
     * The live list of selected group ids, shared by the filter dialog (which edits it in place),
     * removeFilter, buildGroupParams and TimelineAdapter (which gets the same list object); its
     * emptiness decides whether loading is filtered.
     */
    private var groupIds: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with arguments that hold "feature_id"; a missing bundle, a
        // missing id, or a feature absent from the local database throws at the !! calls below.
        // Missing "group_ids" falls back to an empty list.
        val bundle = arguments!!
        featureId = bundle.getString("feature_id")
        hashtag = bundle.getString("hashtag")
        groupIds = bundle.getStringArrayList("group_ids") ?: arrayListOf()
        val feature = level.createDatabase(requireActivity()).app.getFeature(featureId!!)!!
        val featureConfig = feature.getFeatureConfig()
        timelineConfig = TimelineSettings(featureConfig)
        timelineRepository = TimelineRepository(requireActivity(), featureId!!, level)
        // The icon is tinted once here and reused by applyTheme for more_button, so a later change
        // to the theme colour does not re-tint it.
        moreIcon = Display.setIconColor(context, R.drawable.expand_arrow, themer.textOnBackgroundColor)
    }

    override fun getLayoutResId(): Int {
        return R.layout.timeline
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so PostEvent and PostDeletedEvent arrive only
        // while a view exists; greenrobot EventBus throws if the same object is registered twice
        // without unregistering between.
        EventBus.getDefault().register(this)
    }

    override fun onContentReady() {
        // Admins see every listed button whatever the settings say; for other users each button is
        // hidden by its own TimelineSettings flag.
        val user = userService.getCurrentUser();
        if (user != null && user.isAdmin()) {
            timeline_posts.visibility = View.VISIBLE
            post_btn.visibility = View.VISIBLE
            camera_btn.visibility = View.VISIBLE
            video_btn.visibility = View.VISIBLE
            admin_btn.visibility = View.VISIBLE
        } else {
            // Here the whole menu uses INVISIBLE, which keeps its layout space, while the single
            // buttons below use GONE, which removes theirs.
            if (!timelineConfig.canPost()) {
                timeline_posts.visibility = View.INVISIBLE
            }
            if (!timelineConfig.isPostText()) {
                post_btn.visibility = View.GONE
            }
            if (!timelineConfig.isPostImage()) {
                camera_btn.visibility = View.GONE
            }
            // The video button stays visible when either camera recording or gallery upload is
            // allowed; the click handler then picks between them.
            if (!timelineConfig.isPostVideo() && !timelineConfig.isPostVideoFromGallery()) {
                video_btn.visibility = View.GONE
            }
            if (!timelineConfig.isPostAudio()) {
                audio_btn.visibility = View.GONE
            }

            admin_btn.visibility = View.GONE
        }

        // The filter entry point is shown only when the settings define at least one group to
        // filter by.
        val groups = timelineConfig.getGroupsAsFilters()
        if (groups.isEmpty()) {
            filter_container.visibility = View.GONE
        } else {
            filter_container.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        // Both loading layers start hidden and the wheel spins until one of the load paths fades
        // it out; the overlay reappears only during a filtered refresh.
        loading_container.visibility = View.GONE
        loading_overlay_container.visibility = View.GONE
        progress_wheel.spin()
    }

    override fun initData() {
        // Button listeners are wired here once; initViews2 runs again on every filter change but
        // does not rewire them.
        setupFloatingButtons()
        subscriptions.register(this, themer)
    }

    /**
     * Rebuilds the list from scratch and is called again by removeFilter and by both filter dialog
     * buttons, so it must tolerate repeated calls on a view that already has an adapter and scroll
     * listener.
     */
    override fun initViews2() {

        if (groupIds.isNotEmpty()) {
            select_group_container.visibility = View.GONE
            filters_display.visibility = View.VISIBLE
            // The count shows the size of groupIds, while the chips below list the configured
            // groups whose ids are in it, in the order of getGroupsAsFilters; for example, groups
            // A, B, C and groupIds [C, A] give the chips A then C and the count "2".
            filter_count.text = groupIds.size.toString()
            filter_list.layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)
            val groupFilters = TimelineItemList(timelineConfig.getGroupsAsFilters().filter { groupIds.contains(it.id) })
            filterAdapter = FilterAdapter(requireActivity(), groupFilters, themer, level)
            filter_list.adapter = filterAdapter
        } else {
            select_group_container.visibility = View.VISIBLE
            filters_display.visibility = View.GONE
        }

        // buildGroupParams returns an empty map exactly when groupIds is empty, so this picks the
        // unfiltered path only when there is neither a hashtag nor a selected group; that path
        // shows local data first, while the other path starts empty and asks the server through
        // refresh(null).
        if (hashtag == null && buildGroupParams().entries.isEmpty()) {
            timelineRepository!!.loadAsync(object : FragmentCallback<ScheduleItemList>(this) {
                override fun onResult(success: Boolean, timelineItems: ScheduleItemList) {
                    layoutManager = LinearLayoutManager(activity)
                    // The paging listener gets the same repository and layout manager, an empty
                    // tag and the current group params, and it is both the list's scroll listener
                    // and the adapter's paging source.
                    val paging = GenericPagingListener(timelineRepository, view, layoutManager,
                            false, "", buildGroupParams())
                    timelineAdapter = TimelineAdapter(requireActivity(), level, featureId!!,
                            timelineItems, paging, requireView(), bottomsheet, groupIds)
                    list.layoutManager = layoutManager
                    list.setHasFixedSize(false)
                    list.adapter = wrapAdapter(timelineAdapter!!)
                    // Clearing first keeps one paging listener per list; without it, each filter
                    // change would add another listener and each scroll would page several times.
                    list.clearOnScrollListeners()
                    list.addOnScrollListener(paging)
                    list.disableChangeAnimations()
                    fadeOutProgress()
                }
            })
        } else {
            // The adapter starts with an empty ScheduleItemList, so the list stays empty until
            // refresh(null) appends the filtered result.
            layoutManager = LinearLayoutManager(activity)
            // A null hashtag becomes an empty tag, so group filtering alone still goes through the
            // tagged paging and loadItems calls.
            val tag = hashtag ?: ""
            val paging = GenericPagingListener(timelineRepository, view, layoutManager,
                    false, tag, buildGroupParams())
            timelineAdapter = TimelineAdapter(requireActivity(), level, featureId!!,
                    ScheduleItemList(), paging, requireView(), bottomsheet, groupIds)
            list.layoutManager = layoutManager
            list.setHasFixedSize(false)
            list.adapter = wrapAdapter(timelineAdapter!!)
            list.clearOnScrollListeners()
            list.addOnScrollListener(paging)
            list.disableChangeAnimations()
            refresh(null)
        }
    }

    override fun onPauseCleanup() {
        super.onPauseCleanup()
        // The adapter may not exist yet on the unfiltered path if loadAsync has not returned,
        // hence the safe call.
        timelineAdapter?.releaseBoundHolders()
    }

    override fun refresh() {
        // A null event means the result is appended through addNewItems instead of replacing the
        // list.
        refresh(null)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Without a hashtag or groups, this fetches remote data and lets TimelineLoadCallback reload
     * the local copy. Otherwise it calls loadItems with two empty strings, the tag, an empty map
     * and the group params, and shows the overlay while waiting. A non-null event (a pull-style
     * refresh) replaces the list and a null one appends. event.onComplete runs on every outcome,
     * including after the view is gone, so the caller is never left waiting.
     */
    override fun refresh(event: ComponentEvent?) {
        if (hashtag == null && buildGroupParams().entries.isEmpty()) {
            timelineRepository!!.fetchRemote(TimelineLoadCallback(event))
        } else {
            val tag = hashtag ?: ""
            loading_overlay_container.visibility = View.VISIBLE
            timelineRepository!!.loadItems("", "", tag,
                    mapOf(), buildGroupParams(), object : LoadCallback<ScheduleItemList>() {
                override fun onFailure(errors: MutableList<String>?) {
                    // The callback can arrive after the view is destroyed; the guard returns
                    // before touching any synthetic view reference, but still completes the event.
                    if (!isViewReady()) { event?.onComplete(); return }
                    fadeOutProgress()
                    loading_overlay_container.visibility = View.GONE
                    event?.onComplete()
                }

                override fun onSuccess(data: ScheduleItemList) {
                    if (!isViewReady()) { event?.onComplete(); return }
                    loading_overlay_container.visibility = View.GONE
                    fadeOutProgress()
                    event?.onComplete()
                    // The run block and the let block below are mutually exclusive: refresh(null)
                    // appends and, if a post was just made (refreshNeeded true), calls refreshList
                    // once and clears the flag, while refresh(event) only calls replaceAll.
                    event ?: run {
                        timelineAdapter!!.addNewItems(data)
                        refreshNeeded.iff {
                            timelineAdapter!!.refreshList()
                            refreshNeeded = false
                        }
                    }
                    event?.let {
                        timelineAdapter!!.replaceAll(data)
                    }
                }
            })
        }
    }

    /**
     * EventBus delivers by parameter type; event.type selects the model. Post and AppNotification
     * are parsed from the JSON in event.data, ProfileItem is created empty without reading data,
     * and any other type gives null and is ignored. Events that arrive before the adapter exists
     * are also dropped.
     */
    fun onEvent(event: PostEvent) {
        val data = if (event.type == Post.typeName) {
            Post(JsonParser.parseObject(event.data))
        } else if (event.type == AppNotification.typeName()) {
            AppNotification(JsonParser.parseObject(event.data))
        } else if (event.type == ProfileItem.typeName) {
            ProfileItem()
        } else {
            null
        }

        if (timelineAdapter != null && data != null) {
            timelineAdapter!!.updateItem(data)
        }
    }

    fun onEvent(event: PostDeletedEvent) {
        // Only Post deletions are acted on; a deletion event of any other type gives null and
        // changes nothing.
        val data = if (event.type == Post.typeName) {
            Post(JsonParser.parseObject(event.data))
        } else {
            null
        }

        if (timelineAdapter != null && data != null) {
            timelineAdapter!!.removeItem(data)
        }
    }

    override fun applyTheme() {
        // Colours come from the shared themer: each floating button gets an accent background and
        // an icon tinted with the secondary colour, so a new button needs its own colorNormal and
        // setIconDrawable block here.
        themer.styleGradientCard(requireView())
        val textViews2List = listOf(selected_group_filter, filter_count_label)
        themer.styleSecondaryTexts(textViews2List, listOf())
        themer.styleSecondaryWithText(filter_count, listOf(filter_count), listOf())
        filter_list.setBackgroundColor(themer.clearColor())
        themer.styleStrokedViews(themer.textOnBackgroundColor, listOf(filter_counts))


        timeline_posts.setmAddButtonColorNormal(themer.accentColor())
        timeline_posts.setmAddButtonPlusColor(themer.secondaryColor())

        post_btn.colorNormal = themer.accentColor()
        val bitmap = Display.setIconColor(requireActivity(), R.drawable.floating_post, themer.secondaryColor())
        val drawable = BitmapDrawable(requireActivity().resources, bitmap)
        post_btn.setIconDrawable(drawable)

        admin_btn.colorNormal = themer.accentColor()
        val acolorFilter = Display.setIconColor(requireActivity(), R.drawable.floating_admin, themer.secondaryColor())
        val adrawable = BitmapDrawable(requireActivity().resources, acolorFilter)
        admin_btn.setIconDrawable(adrawable)

        camera_btn.colorNormal = themer.accentColor()
        val ccolorFilter = Display.setIconColor(requireActivity(), R.drawable.floating_camera, themer.secondaryColor())
        val cdrawable = BitmapDrawable(requireActivity().resources, ccolorFilter)
        camera_btn.setIconDrawable(cdrawable)

        video_btn.colorNormal = themer.accentColor()
        val vcolorFilter = Display.setIconColor(requireActivity(), R.drawable.floating_video, themer.secondaryColor())
        val vdrawable = BitmapDrawable(requireActivity().resources, vcolorFilter)
        video_btn.setIconDrawable(vdrawable)

        audio_btn.colorNormal = themer.accentColor()
        val audioColorFilter = Display.setIconColor(requireActivity(), R.drawable.mic, themer.secondaryColor())
        val audioDrawable = BitmapDrawable(requireActivity().resources, audioColorFilter)
        audio_btn.setIconDrawable(audioDrawable)

        more_button.setImageBitmap(moreIcon)

        // Labels are looked up through localiser keys each time the theme is applied, so the texts
        // follow the current language strings rather than the layout.
        post_btn.title = localiser["timeline.labels.message"]
        camera_btn.title = localiser["timeline.labels.photo"]
        video_btn.title = localiser["timeline.labels.video"]
        admin_btn.title = localiser["timeline.labels.admin"]
        selected_group_filter.text = localiser["timeline.labels.filter_all_posts"]
        filter_count_label.text = localiser["timeline.labels.filters"]
        themer.styleCardAll(loading_overlay_container, listOf(loading_text), arrayListOf())

        progress_wheel.barColor = themer.linkColor()
    }

    /**
     * Called from a chip click in FilterAdapter; removing the last id makes groupIds empty, so the
     * initViews2 rebuild switches back to the unfiltered path and hides the chip row.
     */
    fun removeFilter(filter: TimelineItem) {

        groupIds.remove(filter.id)

        initViews2()
    }

    private fun setupFloatingButtons() {

        // The dimming overlay follows the menu state: shown while it is expanded and hidden when
        // it collapses.
        timeline_posts.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuExpanded() {
                overlay.visibility = View.VISIBLE
            }

            override fun onMenuCollapsed() {
                overlay.visibility = View.GONE
            }
        })

        post_btn.setOnClickListener {
            // Each post action is passed to LoginGuard.requireLogin as an Action and starts by
            // collapsing the menu so the overlay goes away before the next screen opens.
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() {
                    timeline_posts.collapse()
                    val intent = Intent(activity, NewPostActivity::class.java)
                    // A text post is marked by an empty path and post_image and post_audio set to
                    // false; it uses request 1002, so a successful post sets refreshNeeded.
                    IntentBuilder(intent).putString("path", "").setLevel(level).putBoolean("post_image", false).
                            putBoolean("post_audio", false).putString("prefill", hashtag)
                            .putString("feature_id", featureId).commit()
                    startActivityForResult(intent, 1002)
                }
            })
        }

        audio_btn.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() {
                    timeline_posts.collapse()
                    // The .m4a target is created before launch and its absolute path is passed to
                    // the recorder; it is kept in photoFile so a cancelled 1022 result can delete
                    // it.
                    this@TimelineFragment.photoFile = FileUtils.createFile(requireActivity(), level, ".m4a")
                    val intent = Intent(activity, AudioRecorderActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putString("audio_path", this@TimelineFragment.photoFile?.absolutePath)
                    builder.setLevel(level).commit()
                    startActivityForResult(intent, 1022)
                }
            })
        }

        admin_btn.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() {
                    timeline_posts.collapse()
                    val intent = Intent(activity, AdminModalActivity::class.java)
                    IntentBuilder(intent).setLevel(level).commit()
                    startActivity(intent)
                }
            })
        }

        camera_btn.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() {
                    timeline_posts.collapse()
                    buildPhotoOptionsSheet()
                }
            })
        }

        video_btn.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() {
                    timeline_posts.collapse()
                    // Both options enabled opens a choice sheet, only gallery opens the picker,
                    // and only recording opens the camera; with neither enabled nothing happens, a
                    // state an admin can reach because admins always see the button.
                    if (timelineConfig.isPostVideoFromGallery() && timelineConfig.isPostVideo()) {
                        buildVideoOptionsSheet()
                    } else if (timelineConfig.isPostVideoFromGallery()) {
                        this@TimelineFragment.openVideoGallery()
                    } else if (timelineConfig.isPostVideo()) {
                        this@TimelineFragment.openCameraRecorder()
                    }
                }
            })
        }

        // The checkboxes edit groupIds immediately as they are toggled; Apply only rebuilds the
        // list through initViews2, so closing the dialog without a button leaves the edited
        // selection to take effect at the next rebuild. Clear All empties the list before
        // rebuilding.
        filter_container.setOnClickListener {
            val builder = CFAlertDialog.Builder(activity)
            builder.setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
            builder.setTitle(localiser["timeline.labels.filter"])
            val filters = timelineConfig.getGroupsAsFilters()
            // A filter without a name stands for "all posts" and is checked when no group is selected
            builder.setMultiChoiceItems(filters.map { it.name }.toTypedArray()
                    , timelineConfig.getGroupsAsFilters().map { it.name.isNullOrBlank().iff({
                groupIds.isEmpty()
            }) { groupIds.contains(it.id) } }.toBooleanArray(), object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
                    if (isChecked) {
                        // Index which is looked up again in getGroupsAsFilters, so a checked row
                        // adds its id and an unchecked row removes the first occurrence of it.
                        groupIds.add(timelineConfig.getGroupsAsFilters()[which].id)
                    } else {
                        groupIds.remove(timelineConfig.getGroupsAsFilters()[which].id)
                    }
                }
            })
            val themer = themer
            builder.addButton("Apply", themer.secondaryColor(), themer.accentColor(), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    initViews2()
                    dialog.dismiss()
                }
            })
            builder.addButton("Clear All", themer.accentColor(), themer.whiteColor(), CFAlertDialog.CFAlertActionStyle.DEFAULT,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    groupIds.clear()
                    initViews2()
                    dialog.dismiss()
                }
            })
            builder.show()
        }
    }

    /**
     * For example, groupIds [g1, g2] gives {"group_id": [g1, g2]}, and an empty list gives an
     * empty map, which the load paths treat as unfiltered. The map holds the groupIds list object
     * itself, so maps already given to a paging listener see later edits to it.
     */
    private fun buildGroupParams(): Map<String, List<String>> {
        return groupIds.isNotEmpty().iff({
            mapOf(Pair("group_id", groupIds))
        }, {
            mapOf()
        })
    }

    private fun openVideoGallery() {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    @Override
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        val intent = Intent()
                        intent.type = "video/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), 1020)
                    }
                }).check()
    }

    /**
     * Builds a two-item sheet from R.menu.pick_image. The sheet is dismissed before acting.
     * Gallery asks for storage permission and opens an image chooser under 1001, and take photo
     * asks for camera permission and opens the framed photo editor under 1023.
     */
    private fun buildPhotoOptionsSheet() {
        val activity = requireActivity()
        val title = localiser["timeline.labels.upload_photo"]
        val menuListener = object : MenuSheetView.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (bottomsheet.isSheetShowing()) {
                    bottomsheet.dismissSheet()
                }
                // The sheet supplies the tapped item, and returning true marks every click as
                // handled whichever item it was.
                if (item!!.itemId == R.id.from_gallery) {
                    Dexter.withActivity(this@TimelineFragment.activity)
                            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(object : BasePermissionListener() {
                                @Override
                                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                    val intent = Intent()
                                    intent.type = "image/*"
                                    intent.action = Intent.ACTION_GET_CONTENT
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                                }
                            }).check()
                } else if (item.itemId == R.id.take_photo) {
                    Dexter.withActivity(this@TimelineFragment.activity)
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(object : BasePermissionListener() {
                                @Override
                                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                    openFramedPhotoEditor()
                                }
                            }).check()
                }
                return true
            }
        }

        val bottomSheet = MenuSheetView(activity, MenuSheetView.MenuType.LIST, title,
                menuListener)

        // The titles are replaced after inflating, so the menu resource must keep the from_gallery
        // and take_photo ids or findItem returns null and setTitle throws.
        bottomSheet.inflateMenu(R.menu.pick_image)
        val fromGalleryItem = bottomSheet.getMenu().findItem(R.id.from_gallery)
        val takePhotoItem = bottomSheet.getMenu().findItem(R.id.take_photo)
        fromGalleryItem.setTitle(localiser["timeline.labels.from_gallery"])
        takePhotoItem.setTitle(localiser["timeline.labels.take_photo"])
        bottomsheet.showWithSheetView(bottomSheet)
    }

    /**
     * Uses the same sheet pattern for video with R.menu.pick_video, sending the two items to
     * openVideoGallery and openCameraRecorder, which handle their own permissions.
     */
    private fun buildVideoOptionsSheet() {
        val activity = requireActivity()
        val title = localiser["timeline.labels.upload_video"]
        val menuListener = object : MenuSheetView.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (bottomsheet.isSheetShowing()) {
                    bottomsheet.dismissSheet()
                }
                if (item!!.itemId == R.id.from_gallery) {
                    openVideoGallery()
                } else if (item.itemId == R.id.take_video) {
                    openCameraRecorder()
                }
                return true
            }
        }

        val bottomSheet = MenuSheetView(activity, MenuSheetView.MenuType.LIST, title,
                menuListener)

        bottomSheet.inflateMenu(R.menu.pick_video)
        val fromGalleryItem = bottomSheet.getMenu().findItem(R.id.from_gallery)
        val takePhotoItem = bottomSheet.getMenu().findItem(R.id.take_video)
        fromGalleryItem.setTitle(localiser["timeline.labels.from_gallery"])
        takePhotoItem.setTitle(localiser["timeline.labels.take_photo"])
        bottomsheet.showWithSheetView(bottomSheet)
    }

    private fun openFramedPhotoEditor() {
        // The editor runs full screen with the feature id, and its OK result under 1023 returns
        // the edited image path in the "path" extra.
        val intent = Intent(activity, FramedPhotoActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.setLevel(level)
        builder.putString("feature_id", featureId).putBoolean("hide_toolbar", true)
        builder.putBoolean("hide_status_bar", true)
        builder.commit()
        startActivityForResult(intent, 1023)
    }

    private fun openCameraRecorder() {
        // Both camera and microphone must be granted; if any one is denied, nothing happens. Below
        // Lollipop a toast is shown instead of opening CameraActivity, which gets the configured
        // maximum video length and reports back under 1012.
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(object : BaseMultiplePermissionsListener() {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        report!!.areAllPermissionsGranted().iff {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                ToastUtils.showInfoToast(activity, "Requires android 5.0 LOLLIPOP and above to record video")
                            } else {
                                val intent = Intent(activity, CameraActivity::class.java)
                                IntentBuilder(intent).putInt("max_video_length", timelineConfig.getMaxVideoLength())
                                        .putString("feature_id", featureId).commit()
                                startActivityForResult(intent, 1012)
                            }
                        }
                    }
                }).check()
    }

    /**
     * Writes the bitmap to a new uniquely named file in the app cache directory and records it in
     * photoFile as a side effect; the returned bitmap is the argument, unchanged. The 1001 handler
     * reads photoFile right after this call. createTempFile can throw IOException, which that
     * handler's try block catches.
     */
    private fun saveBitmapToTempFile(bitmap: Bitmap): Bitmap {
        val activity = requireActivity()
        val file = File.createTempFile(
                UUID.randomUUID().toString(),
                "png",
                activity.cacheDir
        )
        FileUtils.saveBitmap(bitmap, file)
        this@TimelineFragment.photoFile = File(file.path)
        return bitmap
    }

    /**
     * Routes results by request code: 1000 and 1001 (images from a photoFile or the gallery), 1023
     * (framed photo), 1020 and 1012 (gallery or camera video) and 1022 (audio) each forward their
     * media to NewPostActivity under 1002 with the matching post_* flag, the hashtag prefill and
     * the feature id, and 1002 marks the list for refresh. Results that arrive while the view is
     * not ready are dropped, cleanup of photoFile included.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!isViewReady()) {
            return
        }
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent(activity, NewPostActivity::class.java)
                IntentBuilder(intent).putString("path", photoFile!!.absolutePath).
                        setLevel(level).putBoolean("post_image", true).
                        putString("prefill", hashtag)
                        .putString("feature_id", featureId).commit()
                startActivityForResult(intent, 1002)
            } else {
                // A cancelled capture removes its file, and photoFile is cleared on both outcomes
                // so the next capture starts fresh.
                photoFile?.delete()
            }
            photoFile = null
        } else if (requestCode == 1023) {
            if (resultCode == Activity.RESULT_OK) {
                val path = data!!.getStringExtra("path")
                val intent = Intent(activity, NewPostActivity::class.java)
                IntentBuilder(intent).putString("path", path).
                        setLevel(level).putBoolean("post_image", true).
                        putString("prefill", hashtag)
                        .putString("feature_id", featureId).commit()
                startActivityForResult(intent, 1002)
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // The list is not reloaded here; the flag is used by the next append-style load
                // result, which calls refreshList.
                refreshNeeded = true
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                try {
                    // The whole image is decoded into memory. A null bitmap, an IOException, or a
                    // result that is not OK all end in the same localised failure toast.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                    bitmap?.let {
                        saveBitmapToTempFile(it)
                        val intent = Intent(activity, NewPostActivity::class.java)
                        IntentBuilder(intent).putString("path", photoFile!!.absolutePath).
                                setLevel(level).putBoolean("post_image", true).
                                putString("prefill", hashtag)
                                .putString("feature_id", featureId).commit()
                        startActivityForResult(intent, 1002)
                        // Cleared once the path is already in the NewPostActivity intent, so a
                        // later cancelled 1000 result cannot delete this file.
                        photoFile = null
                    } ?: run {
                        ToastUtils.showInfoToast(activity, localiser["global.message.image_setting_failure"])
                    }
                } catch (e: IOException) {
                    ToastUtils.showInfoToast(activity, localiser["global.message.image_setting_failure"])
                    e.printStackTrace()
                }
            } else {
                ToastUtils.showInfoToast(activity, localiser["global.message.image_setting_failure"])
            }
        } else if (requestCode == 1020) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                try {
                    val intent = Intent(activity, NewPostActivity::class.java)
                    val builder = IntentBuilder(intent)
                    // A gallery video is passed as a content URI under video_uri_path, while a
                    // camera recording (1012) is passed as a file path under video_path.
                    builder.putUri("video_uri_path", uri)
                    builder.setLevel(level).putBoolean("post_video", true).
                            putString("prefill", hashtag)
                            .putString("feature_id", featureId).commit()
                    startActivityForResult(intent, 1002)
                } catch (e: IOException) {
                    ToastUtils.showInfoToast(activity, localiser["global.message.image_setting_failure"])
                    e.printStackTrace()
                }
            } else {
                ToastUtils.showInfoToast(activity, localiser["global.message.image_setting_failure"])
            }
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent(activity, NewPostActivity::class.java)
                // The recorded file path comes back from CameraActivity in the "video_path" extra,
                // and data!! throws if an OK result carries no intent.
                IntentBuilder(intent).putString("video_path", data!!.getStringExtra("video_path")).
                        setLevel(level).putBoolean("post_video", true).
                        putString("prefill", hashtag)
                        .putString("feature_id", featureId).commit()
                startActivityForResult(intent, 1002)
            } else {
                ToastUtils.showInfoToast(activity, "Unable to access video")
            }
        } else if (requestCode == 1022) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent(activity, NewPostActivity::class.java)
                IntentBuilder(intent).putString("audio_path", data!!.getStringExtra("audio_path")).
                        setLevel(level).putBoolean("post_audio", true).
                        putString("prefill", hashtag)
                .putString("feature_id", featureId).commit()
                startActivityForResult(intent, 1002)
            } else {
                // On cancel the .m4a made by the audio button before launch is deleted and the
                // reference cleared; on success the path returned in "audio_path" is forwarded
                // instead.
                photoFile?.delete()
                photoFile = null
                ToastUtils.showInfoToast(activity, "Unable to access audio")
            }
        }
    }

    /**
     * Shows the selected groups as a horizontal row of chips, each labelled with the group name
     * followed by "  x"; tapping a chip calls the fragment's removeFilter, which works because
     * this is an inner class.
     */
    inner class FilterAdapter(context: Context,
                              groupFilters: TimelineItemList,
                              themer: ColorTheme, level: Level) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
        /**
         * Fixed at construction; initViews2 makes a new adapter instead of changing this list when
         * the selection changes.
         */
        private val filters: TimelineItemList
        private val context: Context
        private val inflater: LayoutInflater
        private val themer: ColorTheme

        init {
            this.context = context
            this.filters = groupFilters
            this.themer = themer
            this.inflater = LayoutInflater.from(context)
            Display.setIconColor(this.context, R.drawable.faqs_more, this.themer.linkColor())
        }

        override fun getItemCount() = filters.size

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            // The holder stores the bound filter so that its click listener, set once in the
            // constructor, acts on whichever filter was bound last when a recycled view is
            // clicked.
            holder.setFilter(filters.get(position))
            holder.itemView.filter_item.text = "${holder.getFilter()?.name}  x"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = inflater.inflate(R.layout.timeline_filter_item, parent, false)
            return FilterViewHolder(view)
        }


        /**
         * The constructor wires the click and applies the theme once per created view; binding
         * only changes the stored filter and the label text.
         */
        inner class FilterViewHolder : ViewHolderBase {
            private var filter: TimelineItem? = null

            constructor(itemView: View) : super(itemView) {
                itemView.filter_item.setOnClickListener{
                    // The filter is set in onBindViewHolder before the view can be shown, so the
                    // !! relies on that binding order.
                    removeFilter(getFilter()!!)
                }
                applyTheme()
            }

            override fun applyTheme() {
                themer.styleAccentText(itemView.filter_item)
            }

            public fun getFilter(): TimelineItem? {
                return filter
            }

            public fun setFilter(filter: TimelineItem?) {
                this.filter = filter
            }
        }
    }

    /**
     * Carries the refresh event across the remote fetch: a failure completes the event and leaves
     * the list as it is, while a success completes it and reloads the local data through
     * TimelineItemsCallback, tied to this fragment.
     */
    inner class TimelineLoadCallback(val event: ComponentEvent?) : LoadCallback<ScheduleItemList>() {
        override fun onFailure(errors: MutableList<String>?) {
            event?.onComplete()
        }

        override fun onSuccess(data: ScheduleItemList) {
            event?.onComplete()
            // The remote fetch is followed by a local loadAsync, so the list shows what the
            // repository holds after fetchRemote returns rather than the fetch's own data.
            timelineRepository!!.loadAsync(TimelineItemsCallback(this@TimelineFragment))
        }

        /**
         * Uses the same append/replace rules as refresh. In the unfiltered path timelineAdapter
         * exists only once the first loadAsync in initViews2 has returned; an answer before that is
         * dropped, and the refresh that follows that first load (fadeOutProgress) asks again.
         */
        inner class TimelineItemsCallback(fragment: Fragment) : FragmentCallback<ScheduleItemList>(fragment) {
            override fun onResult(success: Boolean, data: ScheduleItemList) {
                timelineAdapter ?: return
                event?.let {
                    timelineAdapter!!.replaceAll(data)
                }
                event ?: run {
                    timelineAdapter!!.addNewItems(data)
                    refreshNeeded.iff {
                        timelineAdapter!!.refreshList()
                        refreshNeeded = false
                    }
                }
            }
        }
    }
}
