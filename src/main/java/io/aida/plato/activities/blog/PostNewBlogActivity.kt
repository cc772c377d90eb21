/*
 * Runs a modal screen where a signed-in user writes a blog post with a title, a body and an
 * optional image cropped to 16:9. The camera button first requires login and then opens a bottom
 * sheet that offers the gallery or the camera, each behind a runtime permission check. The chosen
 * image comes back through onActivityResult, goes through a UCrop crop step and is shown as a
 * preview. photoFile is the state shared by these steps: it is set when a camera or gallery flow
 * starts, cleared when a capture or crop is cancelled without data, kept across recreation through
 * the saved instance state, and handed to createBlog when the modal action fires.
 */
package io.aida.plato.activities.blog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Blog
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BlogsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import java.io.File
import java.io.IOException
import java.util.UUID

class PostNewBlogActivity : ModalActivity() {

    private lateinit var featureId: String
    private lateinit var blogService: BlogsFeature
    private lateinit var titleInput: EditText
    private lateinit var cameraButton: ImageView
    /**
     * The image file sent with the post; null means the post has no image.
     */
    private var photoFile: File? = null
    private lateinit var cropImageView: ImageView
    private lateinit var overlay: View
    private lateinit var contentInput: EditText


    /**
     * Gives the file a random UUID name in the level's image directory and creates it empty, so a
     * crop can write into it; createNewFile can throw IOException, which the gallery branch
     * catches.
     */
    private fun createImageFile(): File {
        val storageDir = FileUtils.getImageDir(this, level)
        val image = File(
            storageDir,
            UUID.randomUUID().toString() + ".png"
        )
        image.parentFile.mkdirs()
        image.createNewFile()
        return image
    }

    /**
     * The overlay is shown at once to block input during the request; every path except success
     * hides it again and calls markReady so the action can be used again.
     */
    private fun submitBlog(photoFile: File?) {
        overlay.visibility = View.VISIBLE
        if (StringUtils.isBlank(titleInput.text.toString())) {
            overlay.visibility = View.GONE
            ToastUtils.showWarningToast(this, localiser.getString("new_blog.message.validation"))
            markReady()
        } else {
            val title = titleInput.text.toString()
            val content = contentInput.text.toString()
            // The upload runs asynchronously and the callback below decides the outcome; on
            // success the modal is dismissed and the success message is shown.
            blogService.createBlog(title, content, photoFile, object: LoadCallback<Blog>() {
                override fun onFailure(errors: List<String>?) {
                    overlay.visibility = View.GONE
                    ToastUtils.showInfoToast(
                        this@PostNewBlogActivity,
                        localiser.getString("new_blog.message.error")
                    )
                    markReady()
                }

                override fun onSuccess(data: Blog) {
                    overlay.visibility = View.GONE
                    dismiss()
                    ToastUtils.showErrorToast(
                        this@PostNewBlogActivity,
                        localiser.getString("new_blog.message.success")
                    )
                }
            })
        }
    }

    private fun showImageSourceSheet() {
        val bottomSheetContentBuilder = MenuSheetView(
            this,
            MenuSheetView.MenuType.LIST,
            localiser.getString("timeline.labels.upload_photo"),
            object : MenuSheetView.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    // The sheet is closed before the permission request and the picker are shown.
                    if (bottomSheet!!.isSheetShowing()) {
                        bottomSheet!!.dismissSheet()
                    }
                    if (menuItem.itemId == R.id.from_gallery) {
                        // The gallery needs READ_EXTERNAL_STORAGE; only the granted callback is
                        // overridden, so a denial just leaves the screen as it is, and on grant a
                        // chooser for any image starts with request code 1001.
                        Dexter.withActivity(this@PostNewBlogActivity)
                            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                    val intent = Intent()
                                    intent.type = "image/*"
                                    intent.action = Intent.ACTION_GET_CONTENT
                                    startActivityForResult(
                                        Intent.createChooser(
                                            intent,
                                            "Select Picture"
                                        ), 1001
                                    )
                                }

                            }).check()
                    } else if (menuItem.itemId == R.id.take_photo) {
                        Dexter.withActivity(this@PostNewBlogActivity).withPermission(Manifest.permission.CAMERA)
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
        bottomSheetContentBuilder.inflateMenu(R.menu.pick_image)
        val menu = bottomSheetContentBuilder.getMenu()
        val fromGalleryItem = menu.findItem(R.id.from_gallery)
        val takePhotoItem = menu.findItem(R.id.take_photo)

        fromGalleryItem.title = localiser.getString("timeline.labels.from_gallery")
        takePhotoItem.title = localiser.getString("timeline.labels.take_photo")

        // bottomSheet is assigned in initViews, which is why it can be dereferenced here.
        bottomSheet!!.showWithSheetView(bottomSheetContentBuilder)

    }

    private fun launchCamera() {
        // The file is created before the camera opens and is exposed through a FileProvider whose
        // authority is the package name, together with a write grant, so the camera app can save
        // the photo straight into it under request code 1000.
        photoFile = FileUtils.createFile(this, level, ".png")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                this,
                packageName,
                photoFile!!
            )
        )
        intentBuilder.applyExtras()
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, 1000)
    }

    /**
     * photoFile may be null here, and the post is then sent without an image.
     */
    override fun onAction() {
        submitBlog(photoFile)
    }

    override fun initData() {
        cropImageView.visibility = View.GONE
        cameraButton.setOnClickListener {
            // Login is checked before the image source sheet opens.
            LoginGuard.requireLogin(this, level, object : Action {
                override fun execute() {
                    showImageSourceSheet()
                }

            })
        }
    }

    override fun initViews() {
        cropImageView = findViewById(R.id.cropImageView)
        titleInput = findViewById(R.id.blog_title)
        contentInput = findViewById(R.id.blog_content)
        cameraButton = findViewById(R.id.camera)
        bottomSheet = findViewById(R.id.bottomsheet)
        overlay = findViewById(R.id.overlay)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The crop screen's colors come from the theme; the request code then decides which step
        // of the image flow has finished.
        val options = UCrop.Options()
        options.setToolbarColor(themer.fallbackColor())
        options.setActiveWidgetColor(themer.accentColor())
        options.setStatusBarColor(themer.toolbarColor())
        options.setToolbarWidgetColor(themer.iconColor())
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera photo is cropped in place, because source and destination are the
                // same file.
                val sourceUri = Uri.fromFile(File(photoFile!!.absolutePath))
                val destinationUri = Uri.fromFile(File(photoFile!!.absolutePath))
                val uCrop = UCrop.of(sourceUri, destinationUri)
                uCrop.withAspectRatio(16f, 9f)
                uCrop.withOptions(options)
                uCrop.start(this)
            } else {
                // A cancelled or failed capture leaves no usable photo, so the file is deleted and
                // the reference dropped.
                if (photoFile != null) {
                    photoFile!!.delete()
                    photoFile = null
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // A new local file becomes the crop destination, and the content URI from the
                    // picker is the source.
                    photoFile = createImageFile()
                    val sourceUri = data.data
                    val destinationUri = Uri.fromFile(photoFile)
                    val uCrop = UCrop.of(sourceUri!!, destinationUri)
                    uCrop.withAspectRatio(16f, 9f)
                    uCrop.withOptions(options)
                    uCrop.start(this)

                } catch (e: IOException) {
                    ToastUtils.showInfoToast(this, localiser.getString("global.message.image_setting_failure"))
                }

            } else {
                ToastUtils.showInfoToast(this, localiser.getString("global.message.image_setting_failure"))
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A finished crop shows its output as the preview.
            val resultUri = UCrop.getOutput(data!!)
            cropImageView.setImageURI(resultUri)
            cropImageView.visibility = View.VISIBLE
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED &&
            photoFile != null && photoFile!!.length() == 0L) {
            photoFile!!.delete()
            photoFile = null
            cropImageView.visibility = View.GONE
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showInfoToast(this, localiser.getString("global.message.image_setting_failure"))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the file path so a result that arrives after the activity is recreated still
        // finds its file.
        savedInstanceState?.getString("photo_path")?.let { photoFile = File(it) }
        // The launching intent must carry "feature_id"; without it these non-null assertions
        // throw.
        val values = intent.extras!!
        featureId = values.getString("feature_id")!!
        blogService = BlogsFeature(this, featureId, level)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photo_path", it.absolutePath) }
    }

    override val modalTitle: String get() {
        return localiser.getString("new_blog.action")
    }

    override fun refresh() {

    }

    override val layoutResId: Int get() {
        return R.layout.blogs_new_blog
    }
}
