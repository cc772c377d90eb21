/*
 * Lets the user compose a notification message, optionally attach a square-cropped image, and send
 * both through NotificationRepository. An image comes from the camera (request 1000) or the
 * gallery (request 1001) and lands in a file. onActivityResult records that file in imagePath and
 * hasImage, then calls startCrop, which hands the same path to UCrop as both source and
 * destination. When the post button is pressed, the trimmed text is sent, plus the file at
 * imagePath only when hasImage is set. initViews must fill the view fields before initData and
 * refresh run, because both dereference them with !!.
 */
package io.aida.plato.activities.timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationRepository
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Screen for sending a notification with a message and an optional cropped image
 */
class SendNotificationActivity : ModalActivity() {

    private var postButton: Button? = null
    /**
     * Camera icon tinted with the theme's card color in onCreate; refresh puts it on the camera
     * button.
     */
    private var cameraBitmap: Bitmap? = null
    /**
     * Set to true only after a camera or gallery result has produced a file path. It decides
     * whether startCrop does anything and whether the post sends a file.
     */
    private var hasImage: Boolean = false
    /**
     * File the camera writes into, or the cache copy of a gallery image. It is reset to null after
     * each result is handled, so a later result cannot pick up an old file.
     */
    private var tempFile: File? = null

    /**
     * Absolute path of the attached image. UCrop overwrites this same file, so after a successful
     * crop the posted file is the cropped version.
     */
    private var imagePath: String? = null
    /**
     * Built in onCreate for this activity's level; used only when posting.
     */
    private var presenter: NotificationRepository? = null


    private var messageView: TextView? = null
    private var cropImageView: ImageView? = null
    private var cameraButton: ImageView? = null

    private var overlayView: View? = null
    private var containerView: View? = null
    private var imageContainer: View? = null

    /**
     * No-op; onCreate hides the action button, so nothing is expected here.
     */
    override fun onAction() {
        return
    }

    override val modalTitle: String get() {
        return "Send Notification"
    }

    override val layoutResId: Int get() {
        return R.layout.timeline_post_message
    }

    override fun initData() {
        cropImageView!!.visibility = View.INVISIBLE
        imageContainer!!.visibility = View.GONE
        imageContainer!!.visibility = View.VISIBLE

        // On a fresh screen hasImage is still false, so this call has no effect.
        this.startCrop()
        cameraButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens only if LoginGuard lets the user through at this activity's
                // level.
                LoginGuard.requireLogin(this@SendNotificationActivity, level, object : Action {
                    override fun run() {
                        showImagePicker()
                    }
                })
            }
        })

        postButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order: login first, then a non-empty message. Each failure shows a
                // toast, calls markReady() and returns without sending.
                if (!CurrentUser.isLoggedIn(this@SendNotificationActivity, level)) {
                    ToastUtils.showInfoToast(this@SendNotificationActivity, localizer.getString("login.alert.message"))
                    markReady()
                    return
                }

                // Trims every char with code at most a space, so input of only spaces and newlines
                // becomes "" and fails the next check.
                val text = messageView!!.text.toString().trim { it <= ' ' }

                if (text.isEmpty()) {
                    ToastUtils.showWarningToast(
                        this@SendNotificationActivity,
                        localizer.getString("notification.message.validation")
                    )
                    markReady()
                    return
                }

                // The overlay covers the form while the request runs. Failure hides it again;
                // success dismisses the screen instead.
                overlayView!!.visibility = View.VISIBLE

                // The file is attached only when hasImage is true; imagePath is set in the same
                // result handlers that set hasImage.
                presenter!!.createNotification(text, if (hasImage) File(imagePath!!) else null ,
                    object: LoadCallback<Boolean>() {
                        override fun onSuccess(result: Boolean) {
                            ToastUtils.showErrorToast(
                                this@SendNotificationActivity,
                                localizer.getString("notification.message.success")
                            )
                            // RESULT_OK tells the launching screen that a notification was sent.
                            setResult(Activity.RESULT_OK)
                            dismiss()
                        }

                        override fun onFailure(errors: List<String>) {
                            overlayView!!.visibility = View.GONE
                            ToastUtils.showInfoToast(
                                this@SendNotificationActivity,
                                localizer.getString("notification.message.error")
                            )
                            markReady()
                        }
                    })
            }
        })
    }

    override fun initViews() {
        messageView = findViewById<View>(R.id.message) as TextView
        cropImageView = findViewById<View>(R.id.cropImageView) as ImageView
        cameraButton = findViewById<View>(R.id.camera) as ImageView
        messageView = findViewById<View>(R.id.message) as TextView
        overlayView = findViewById(R.id.overlay)
        containerView = findViewById(R.id.container)
        imageContainer = findViewById(R.id.image_container)

        bottomSheet = findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        postButton = findViewById<View>(R.id.post) as Button
    }

    override fun refresh() {
        // Re-applies theme colors and localized text on each refresh, then re-enables the post
        // button.
        colorTheme.applyBackgroundTexts(listOf(messageView!!))

        //color buttons according to theme
        colorTheme.styleButtonsPlain(listOf(postButton!!))


        colorTheme.applyPrimaryCard(containerView!!)
        // Tints the image area with the link color at 30% alpha; for example, opaque 0xFF alpha
        // becomes about 0x4C.
        imageContainer!!.setBackgroundColor(ImageUtils.adjustAlpha(colorTheme.linkColor(), 0.3f))

        cameraButton!!.setImageBitmap(cameraBitmap)

        messageView!!.hint = localizer.getString("post.message.hint")
        postButton!!.text = localizer.getString("post.labels.post")

        postButton!!.isEnabled = true
    }

    /**
     * Crop the selected image in place with a square aspect ratio
     */
    private fun startCrop() {
        // Nothing happens until a camera or gallery result has set hasImage. Once it is set, the
        // preview is shown in place of the camera button.
        if (hasImage) {
            this.imageContainer!!.visibility = View.VISIBLE
            this.cropImageView!!.visibility = View.VISIBLE
            this.cameraButton!!.visibility = View.GONE

            // Both a null path and a path whose file is gone produce the same "image not found"
            // toast and dismiss.
            if (imagePath != null) {
                if (!File(imagePath!!).exists()) {
                    ToastUtils.showInfoToast(
                        this@SendNotificationActivity,
                        localizer.getString("post.message.image_not_found")
                    )
                    dismiss()
                }
            } else {
                ToastUtils.showInfoToast(this@SendNotificationActivity, localizer.getString("post.message.image_not_found"))
                dismiss()
            }

            // Themes UCrop's toolbar, active widgets and status bar with the app colors.
            var options = UCrop.Options()
            options.setToolbarColor(colorTheme.fallbackColor())
            options.setActiveWidgetColor(colorTheme.accentColor())
            options.setStatusBarColor(colorTheme.toolbarColor())
            options.setToolbarWidgetColor(colorTheme.iconColor())

            // Source and destination are the same file, so the crop replaces the picked image in
            // place, locked to a 1:1 aspect ratio.
            val sourceUri = Uri.fromFile(File(imagePath!!))
            val destinationUri = Uri.fromFile(File(imagePath!!))
            UCrop.of(
                sourceUri,
                destinationUri
            ).withAspectRatio(1f, 1f).withOptions(options).start(this)
        }
    }


    private fun showImagePicker() {
        // Shows a bottom sheet built from R.menu.pick_image, with its two titles replaced by
        // localized strings. Picking an item first closes the sheet if it is open.
        val menuSheetView = MenuSheetView(
            this, MenuSheetView.MenuType.LIST,
            localizer.getString("timeline.labels.upload_photo"),
            object : MenuSheetView.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (bottomSheet!!.isSheetShowing()) {
                        bottomSheet!!.dismissSheet()
                    }

                    if (item.itemId == R.id.from_gallery) {
                        // Only onPermissionGranted is overridden here. The gallery chooser opens
                        // only after read-storage access is granted.
                        Dexter.withActivity(this@SendNotificationActivity).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                    val intent = Intent()
                                    intent.type = "image/*"
                                    intent.action = Intent.ACTION_GET_CONTENT
                                    // Request code 1001 is matched by the gallery branch of
                                    // onActivityResult.
                                    startActivityForResult(
                                        Intent.createChooser(
                                            intent,
                                            "Select Picture"
                                        ), 1001
                                    )
                                }
                            }).check()


                    } else if (item.itemId == R.id.take_photo) {
                        // The camera launches only after camera permission is granted.
                        Dexter.withActivity(this@SendNotificationActivity).withPermission(android.Manifest.permission.CAMERA)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                    launchCamera()
                                }
                            }).check()
                    }
                    // Returning true marks the menu click as handled.
                    return true
                }
            })
        menuSheetView.inflateMenu(R.menu.pick_image)

        val menu = menuSheetView.menu
        menu.findItem(R.id.from_gallery).title = localizer.getString("timeline.labels.from_gallery")
        menu.findItem(R.id.take_photo).title = localizer.getString("timeline.labels.take_photo")

        bottomSheet!!.showWithSheetView(menuSheetView)
    }

    private fun launchCamera() {
        // Creates the target .png and keeps it in tempFile, so the request-1000 branch of
        // onActivityResult can find what the camera wrote.
        val file = FileUtils.createFile(this, level, ".png")
        tempFile = file
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val intentBuilder = IntentBuilder(takePictureIntent)
        // The camera app gets a FileProvider content URI, with the package name as authority,
        // instead of a raw file path.
        intentBuilder.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                this@SendNotificationActivity,
                this@SendNotificationActivity.packageName,
                file
            )
        )
        intentBuilder.build()

        // Grants the camera app write access to that URI; request code 1000 routes the result back
        // to the camera branch.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(takePictureIntent, 1000)
    }

    /**
     * Writes the bitmap to a uniquely named file in cacheDir and stores it as tempFile, which the
     * gallery branch reads next. The bitmap is returned unchanged.
     */
    private fun saveBitmapToTempFile(image: Bitmap): Bitmap {
        val path = cacheDir
        val tmpImgFile = File.createTempFile(UUID.randomUUID().toString(), "png", path)
        FileUtils.saveBitmap(image, tmpImgFile)
        tempFile = File(tmpImgFile.path)
        return image
    }

    /**
     * Handles three independent checks in turn: the crop result, the camera result (1000) and the
     * gallery result (1001). Each of the last two can start a new crop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        //If the user cropped an image
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // On a successful crop, the preview shows the output URI, which is the same file as
            // imagePath.
            val resultUri = UCrop.getOutput(data!!)
            cropImageView!!.setImageURI(resultUri)

            //If there was an error cropping the image
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showInfoToast(this, localizer.getString("post.message.crop_image_failed"))
            dismiss()

            //If the user cancelled
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // Cancelling the crop closes the whole screen.
            dismiss()
        }


        //If the user took a picture
        if (requestCode == 1000) {
            // On success, the file the camera wrote becomes the image and cropping starts.
            // Otherwise the unused file is deleted.
            if (resultCode == Activity.RESULT_OK) {
                this.imagePath = tempFile!!.absolutePath
                this.hasImage = true
                this.startCrop()
            } else {
                if (tempFile != null) {
                    tempFile!!.delete()
                }
            }

            // Cleared in both cases, so the next capture starts clean.
            tempFile = null
        }


        //If the user picked an image from the gallery
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImageUri = data.data
                try {
                    // Decodes the picked content URI into a bitmap and copies it to a cache file.
                    // UCrop then crops that local copy.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImageUri)
                    this.saveBitmapToTempFile(bitmap)
                    this.imagePath = tempFile!!.absolutePath
                    this.hasImage = true
                    this.startCrop()
                    tempFile = null
                } catch (exception: IOException) {
                    ToastUtils.showInfoToast(
                        this,
                        localizer.getString("global.message.image_setting_failure")
                    )
                    exception.printStackTrace()
                }

            } else {
                // A cancelled pick, or a result with no data, shows the same failure toast.
                ToastUtils.showInfoToast(this, localizer.getString("global.message.image_setting_failure"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository and tinted icon are prepared here, after super.onCreate, so the themed
        // colors and level are available.
        this.presenter = NotificationRepository(this, level)

        cameraBitmap = ImageUtils.loadTintedBitmap(this, R.drawable.camera, colorTheme.cardColor())

        hideActionButton()
    }

}
