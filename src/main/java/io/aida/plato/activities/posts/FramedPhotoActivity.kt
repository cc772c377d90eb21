/*
 * Runs a camera screen that takes a photo, optionally with a downloaded image frame laid over the
 * preview, and returns the saved file's path to the caller as the activity result. onCreate reads
 * the feature id and prepares the output file and the frame source. initViews ties the camera to
 * the lifecycle and loads frames into a horizontal list that starts with a "no frame" entry.
 * initData sets up camera options and the two buttons. Tapping a list entry either clears the
 * overlay or downloads and shows a frame, updating selectedId and frameShown, which drive the list
 * highlight and the shutter mode.
 */
package io.aida.plato.activities.posts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.sentry.Sentry
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Hdr
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.app.R
import io.aida.plato.components.cards.CardElement
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.ids.ResourceIds
import io.aida.plato.ids.ResourceIds.below_camera
import io.aida.plato.ids.ResourceIds.camera_view
import io.aida.plato.ids.ResourceIds.container
import io.aida.plato.ids.ResourceIds.frame
import io.aida.plato.ids.ResourceIds.frames_label
import io.aida.plato.ids.ResourceIds.image
import io.aida.plato.ids.ResourceIds.image_frame_card
import io.aida.plato.ids.ResourceIds.list
import io.aida.plato.ids.ResourceIds.photo_frames
import io.aida.plato.ids.ResourceIds.progress
import io.aida.plato.ids.ResourceIds.switch_camera
import io.aida.plato.ids.ResourceIds.take_picture
import io.aida.plato.models.ImageFrame
import io.aida.plato.models.ImageFrameList
import io.aida.plato.repository2.ImageFrameSource
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.Display
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import java.io.File
import java.io.IOException

class FramedPhotoActivity : ModalActivity() {

    private lateinit var featureId : String
    private lateinit var imageFramesService : ImageFrameSource
    /**
     * Created once in onCreate and reused for every capture, so it is non-null by the time
     * onPictureTaken dereferences it with !!.
     */
    private var frameFile : File? = null
    /**
     * True only while a frame overlay is visible; the shutter button reads it to choose between a
     * snapshot and a full picture.
     */
    private var frameShown = false
    /**
     * Replaced by the fetched list on success, which then gets a placeholder inserted at index 0.
     */
    private var frameList = ImageFrameList()
    private lateinit var noFrameIcon : Bitmap
    /**
     * Starts at "-1", the id given to the placeholder entry, so "no frame" is highlighted before
     * any tap. The download callback also reads it to drop frames the user has already moved away
     * from.
     */
    private var selectedId = "-1"

    override val layoutResId: Int
        get() = R.layout.framed_photo

    override fun onAction() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // The screen requires a "feature_id" extra; a missing bundle or key throws here.
        val extras = intent.extras!!
        featureId = extras.getString("feature_id")!!
        dataComponent!!.getFeature(featureId)
        frameFile = FileUtils.createFile(this, level, ".png")
        imageFramesService = ImageFrameSource(this, featureId, level)
        noFrameIcon = Display.setIconColor(this, R.drawable.image_frame_cancel, themer.whiteColor())

        hideActionButton()
    }

    override fun initData() {


        findViewById<CameraView>(camera_view).addCameraListener(object : CameraListener() {

            override fun onCameraOpened(options: CameraOptions) {
                // Each option is enabled only when the opened camera reports support for it, so
                // devices without HDR, zoom or autofocus keep the defaults.
                if (options.supportedHdr.any { it == Hdr.ON }) {
                    findViewById<CameraView>(camera_view).setHdr(Hdr.ON)
                }

                if (options.isZoomSupported()) {
                    findViewById<CameraView>(camera_view)
                            .mapGesture(Gesture.PINCH, GestureAction.ZOOM)
                }

                if (options.isAutoFocusSupported()) {
                    findViewById<CameraView>(camera_view)
                            .mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
                }

            }

            override fun onPictureTaken(result: PictureResult) {
                // The captured result is written to frameFile; once it is ready, its path goes
                // back under "path" with RESULT_OK and the screen closes. A null file yields a
                // null path extra.
                result.toFile(frameFile!!, object : FileCallback {
                    override fun onFileReady(file: File?) {
                        val intent = Intent()
                        intent.putExtra("path",file?.absolutePath)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
            }

        })
        findViewById<CircleImageView>(take_picture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With a frame shown, a preview snapshot is taken instead of a full picture; both
                // routes end in onPictureTaken above.
                if (frameShown) {
                    findViewById<CameraView>(camera_view).takePictureSnapshot()
                } else {
                    findViewById<CameraView>(camera_view).takePicture()
                }
            }
        })

        findViewById<CircleImageView>(switch_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<CameraView>(camera_view).toggleFacing()
            }
        })

    }

    override fun initViews() {
        // Binding the lifecycle lets the camera open and close together with the activity.
        findViewById<CameraView>(camera_view).setLifecycleOwner(this)

        imageFramesService.fetchRemote(object : LoadCallback<ImageFrameList>() {

            override fun onSuccess(data: ImageFrameList) {
                this@FramedPhotoActivity.frameList = data
                findViewById<RecyclerView>(list).layoutManager = LinearLayoutManager(this@FramedPhotoActivity, LinearLayout.HORIZONTAL, false)

                // Visibility is decided before the placeholder is inserted, so the strip hides
                // when the server returns no frames even though the list later holds one entry.
                if (frameList.isEmpty()) {
                    findViewById<LinearLayout>(photo_frames).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(photo_frames).visibility = View.VISIBLE
                }

                // Leading entry that stands for "no frame"
                frameList.add(0, ImageFrame(JsonBuilder().apply {
                    // These "-1" values fill the required fields; the id "-1" is what matches
                    // selectedId's initial value.
                    putString("image_url", "-1")
                    putString("image_width", "-1")
                    putString("image_height", "-1")
                    putString("id", "-1")
                    putInt("position", -1)
                }.build()))

                // The 0 passed here is the same value given to the CardElement below, which pairs
                // this source with that presenter.
                val layout = Source.fromList(frameList, 0)

                val adapter = Adapter.Builder(this@FramedPhotoActivity).apply {
                    addSource(layout)

                    val frameCard = CardElement<ImageFrame>(
                            this@FramedPhotoActivity,
                            R.layout.image_frame_item,
                            0,
                            NoOpHolderBinder,
                            { _: Page, holder: Presenter.Holder, element: Element<ImageFrame> ->
                                if (element.data!!.isFlagged) {
                                    // Flagged entries reset the camera to the plain preview; any
                                    // other entry is downloaded, or read from disk, and then
                                    // overlaid.
                                    showCameraPreview(element.data!!)
                                } else {
                                    downloadFrame(element.data!!)
                                }
                                // The selection is stored before any download finishes, so
                                // downloadFrame's callback can tell whether this frame is still
                                // wanted. notifyDataSetChanged rebinds every row to move the
                                // highlight.
                                selectedId = element.data!!.id
                                findViewById<RecyclerView>(list).adapter?.notifyDataSetChanged()
                            },
                            { view: View, hodler: Presenter.Holder, imageFrame: ImageFrame ->
                                if (imageFrame.isFlagged) {
                                    // Flagged entries show the white cancel icon built in onCreate
                                    // instead of loading a URL.
                                    hodler.itemView.findViewById<AspectImageView>(image).setImageBitmap(noFrameIcon)
                                } else {
                                    val image = Picasso.get().load(imageFrame.imageUrl)
                                    image.placeholder(R.drawable.image_loading_placeholder)
                                    image.into(hodler.itemView.findViewById<AspectImageView>(ResourceIds.image))
                                }

                                // Only the selected row gets the thick white stroke; every other
                                // row is reset to the normal stroke on each rebind.
                                if (imageFrame.id == selectedId) {
                                    themer.styleStrokedViewsThick(themer.whiteColor(), listOf(hodler.itemView.findViewById<RelativeLayout>(image_frame_card)))
                                } else {
                                    themer.styleStrokedViews(themer.whiteColor(), listOf(hodler.itemView.findViewById<RelativeLayout>(image_frame_card)))
                                }
                            })

                    addPresenter(frameCard)
                }

                adapter.into(findViewById<RecyclerView>(list))
            }

            override fun onFailure(errorList: List<String>) {
                // On failure the list stays unbound and only a toast is shown.
                ToastUtils.showInfoToast(this@FramedPhotoActivity, "Failed to fetch image frames")
            }
        })

    }

    override fun refresh() {

        // Applies the theme to the card and label first; the lines below then override the
        // container background with the dark overlay colour.
        themer.styleCardWithText(findViewById<RelativeLayout>(container)!!, listOf(findViewById<TextView>(frames_label)), emptyList())

        findViewById<RelativeLayout>(container)
                .setBackgroundColor(themer.darkOverlayColor())

        // The strip under the camera uses the dark overlay colour at half alpha so the preview
        // stays partly visible through it.
        findViewById<RelativeLayout>(below_camera)
                .setBackgroundColor(Display.withAlpha(themer.darkOverlayColor(), 0.5f))

        val takePictureBackground = findViewById<CircleImageView>(take_picture).background as GradientDrawable
        takePictureBackground.setColor(themer.whiteColor())

        // The switch icon is recoloured white and its circle is set to half-transparent white,
        // while the shutter circle stays solid white.
        findViewById<CircleImageView>(switch_camera).setImageBitmap(Display.setIconColor(this@FramedPhotoActivity, R.drawable.camera_switch, themer.whiteColor()))
        val switchcameraBackground = findViewById<CircleImageView>(switch_camera).background as GradientDrawable
        switchcameraBackground.setColor(Display.withAlpha(themer.whiteColor(), 0.5f))

        findViewById<TextView>(frames_label).setTextColor(themer.whiteColor())
        findViewById<TextView>(frames_label).text = localiser.translate("post.labels.use_frame")
    }

    override val modalTitle: String get() {
        return localiser.translate("post.labels.new")
    }

    private fun showCameraPreview(frame: ImageFrame) {

        // Clearing the flag makes the shutter take full pictures again. The back camera is
        // selected and the height override from showFrameOverlay is undone.
        frameShown = false
        findViewById<ImageView>(ResourceIds.frame).visibility = View.GONE
        findViewById<CameraView>(camera_view).setFacing(Facing.BACK)
        findViewById<CameraView>(camera_view).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The layout params were changed in place, so a new layout pass is needed for the height
        // change to take effect.
        findViewById<CameraView>(camera_view).requestLayout()

    }

    private fun downloadFrame(frame: ImageFrame) {

        val file: File
        try {
            // Frames are cached in the image directory under frame.key; if the directory cannot be
            // obtained, a toast is shown and nothing else happens.
            file = File(FileUtils.getImageDir(this, level), frame.key)
        } catch (e: IOException) {
            ToastUtils.showInfoToast(this, localiser.translate("global.message.unable_to_allocate_space"))
            return
        }
        // A cached file is shown at once, skipping both the network and the progress bar.
        if (file.exists()) {
            showFrameOverlay(frame, file)
            return
        }
        findViewById<ProgressBar>(progress).visibility = View.VISIBLE

        ApiRequestBuilder.create(this, level, null)
                .load(frame.imageUrl)
                .progressBar(findViewById<ProgressBar>(progress))
                .write(file)
                .setCallback { e, result ->
                    findViewById<ProgressBar>(progress).visibility = View.GONE
                    // A download counts as failed if an error came back or no file exists; only
                    // real exceptions are sent to Sentry.
                    if (e != null || !result.exists()) {
                        if (e != null) {
                            Sentry.capture(e)
                        }
                        ToastUtils.showInfoToast(this@FramedPhotoActivity, "Failed to download image frame")
                    } else if (frame.id == selectedId) {
                        showFrameOverlay(frame, file)
                    }
                }
    }

    private fun showFrameOverlay(imageFrame: ImageFrame, file: File) {

        frameShown = true
        findViewById<ImageView>(frame).visibility = View.VISIBLE
        // Showing a frame switches to the front camera and sets the flag that makes the shutter
        // take snapshots.
        findViewById<CameraView>(camera_view).setFacing(Facing.FRONT)
        Picasso.get()
                .load(file)
                .into(findViewById<ImageView>(frame))

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Sets the preview height so the camera area matches the frame's aspect ratio at full
        // screen width. For example, a 1080 px wide screen and an 800×1000 frame give 1080 × 1000
        // / 800 = 1350 px.
        val ratio = metrics.widthPixels.toDouble() * imageFrame.height / imageFrame.width
        findViewById<CameraView>(camera_view).layoutParams.height = ratio.toInt()
        findViewById<CameraView>(camera_view).requestLayout()
    }
}
