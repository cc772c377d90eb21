/*
 * Runs a compose screen for a new feed post, which is sent as plain text, an image, an uploaded
 * video or an uploaded audio clip, depending on intent extras read in onCreate. onCreate reads
 * those extras and builds the API and search services, and initData relies on that having happened
 * because it dereferences timelineConfig. initData then lays out the views, starts the crop or
 * trim screen, wires the post button and fills the category spinners. The post button collects
 * user mentions into JSON and hands them to one of four submit methods; the video and audio ones
 * upload the file to S3 first and create the post from its URL. onActivityResult folds photo, crop
 * and trim results back into imagePath, videoPath and postImage, and the Spyglass callbacks turn
 * typed "@" or "#" tokens into searches and a suggestion list.
 */
package io.aida.plato.activities.posts

import agency.tango.android.avatarview.views.AvatarView
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import com.yalantis.ucrop.UCrop
import io.aida.plato.AuthHelper
import io.aida.plato.Plato
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.activities.timeline.VideoTrimmerActivity
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.auth.CognitoIdentityProvider as DeveloperIdentityProvider
import io.aida.plato.components.auth.AwsEndpoints
import io.aida.plato.components.cards.CardElement as SimplePresenter
import io.aida.plato.models.Feature
import io.aida.plato.models.Hashtag
import io.aida.plato.models.Hashtags
import io.aida.plato.models.Post
import io.aida.plato.models.User
import io.aida.plato.models.Users
import io.aida.plato.organization.R
import io.aida.plato.services.HashtagService
import io.aida.plato.services.PostApi
import io.aida.plato.services.PostCategoryService
import io.aida.plato.services.ResponseListener
import io.aida.plato.services.StatusResponseListener
import io.aida.plato.services.UserService
import io.aida.plato.utils.ActionGuard
import io.aida.plato.utils.Colors
import io.aida.plato.utils.FileSystem
import io.aida.plato.utils.GuardedAction
import io.aida.plato.util.IntentBuilder
import io.aida.plato.utils.Toasts
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.utils.images.Bitmaps
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonObjectBuilder
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.android.synthetic.main.new_post.*
import org.json.JSONArray

/**
 * Serves as its own query-token receiver, suggestions-result listener and suggestions-visibility
 * manager, and initData registers it on message_text for the first and last of these.
 */
class NewPostActivity : ModalActivity(), QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {



    /**
     * Set by saveBitmapToTempFile for a gallery pick and read by the request 1000 result. Both
     * paths reset it to null after use, so it only refers to a file between a write and the result
     * that consumes it.
     */
    private var tempImageFile: File? = null
    /**
     * Required from the intent. onCreate dereferences it with !!, and it keys the feature lookup,
     * every service and the framed photo screen.
     */
    private var featureId:String? = null
    /**
     * These three flags pick the submit path in the post click handler, checked in the order
     * image, video, audio, with plain text as the fallback. Photo results can set postImage to
     * true later.
     */
    private var postAudio:Boolean = false
    private var postImage:Boolean = false
    private var postVideo:Boolean = false
    /**
     * Tinted camera icon built in onCreate and put on the camera button by refresh.
     */
    private var cameraPlaceholder: Bitmap? = null
    /**
     * Starts from the intent extras. initData may replace it with a matching or first spinner
     * entry, and it is sent with every createPost call.
     */
    private var categoryId: String? = null
    private var subCategoryId: String? = null
    /**
     * Replaced on each upload. Only the most recent listener, observer and utility are kept.
     */
    private var uploadListener: TransferListener? = null
    private var uploadObserver: TransferObserver? = null
    private var transferUtility: TransferUtility? = null
    /**
     * Controls several things together: the title field, the category spinners, title and category
     * validation, and which tokenizer characters trigger suggestions.
     */
    private var showTitle: Boolean = false
    private var postService:PostCategoryService? = null
    private var hashtagService:HashtagService? = null
    private var userService: UserService? = null
    /**
     * Shared by the user suggestion rows and by getImageLoader.
     */
    private val imageLoader = AvatarLoader()
    private var postApi:PostApi? = null
    /**
     * Local image file for an image post. It comes from the intent, a camera capture, a gallery
     * copy or the framed photo screen, and UCrop writes the cropped result back over this same
     * path.
     */
    private var imagePath:String? = null
    /**
     * Starting message text; when it is not empty, initData puts it into message_text with a
     * trailing space.
     */
    private var prefill: String = ""
    private var audioPath:String? = null
    /**
     * Local file that gets played and uploaded. A trim result replaces it, while videoUri is the
     * source handed to the trimmer.
     */
    private var videoPath: String? = null
    private var videoUri: Uri? = null
    /**
     * Built from the feature config in onCreate. It supplies the trim length limit and the
     * isPostImage switch.
     */
    private var timelineConfig: TimelineSettings? = null
    private var featureModel: Feature? = null


    /**
     * Disables and dims the post button, then shows the progress bar from 0. It builds a
     * credential chain (developer identity provider, then Cognito caching provider, then S3
     * client, then TransferUtility) and uploads audioPath. Only after the transfer reports
     * COMPLETED does it create the post, passing the public URL as the fifth createPost argument,
     * where the video path uses the fourth.
     */
    private fun uploadAudioPost(title:String, message: String, tags: JSONArray)
    {

        post.isEnabled = false
        post.alpha = 0.5f
        video_progress.visibility = View.VISIBLE
        video_progress.progress = 0

        // The bucket name is both the upload target and the host part of the URL stored with the
        // post.
        val bucket = dataComponent!!.awsConfig.bucket
        val region = dataComponent!!.awsConfig.region
        val credentials = DeveloperIdentityProvider(this, level, "YOUR_AWS_ACCOUNT_ID",
            region, Regions.AP_SOUTHEAST_1)
        val credentialsProvider = CognitoCachingCredentialsProvider(this, credentials, Regions.AP_SOUTHEAST_1, AwsEndpoints.configuration(this))

        val s3 = AmazonS3Client(credentialsProvider, AwsEndpoints.configuration(this))
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        transferUtility = TransferUtility(s3, this)

        val user = UserService(this, level).currentUser!!

        val file = File(audioPath!!)
        // Example: file "clip.m4a", dataComponent.id "org1" and user id "u9" give path
        // "posts/audio/clip.m4a". Replacing the name then yields destination
        // "posts/audio/org1/u9_clip.m4a".
        val path = "posts/audio/${file.name}"
        val name = file.name
        val destination = path.replace(name, "${dataComponent!!.id}/${user.id}_${file.name}")
        // The upload is started here, and the listener is attached only at the end of this method.
        uploadObserver = transferUtility!!.upload(bucket, destination, file)
        uploadListener = object :TransferListener{
            override fun onStateChanged(id: Int, state: TransferState) {
                // Only COMPLETED creates the post; every other state change is ignored here, and
                // errors arrive through onError.
                if (TransferState.COMPLETED == state){
                    post.alpha = 1f
                    overlay.visibility = View.VISIBLE
                    postApi!!.createPost(title, message, null, null, "https://$bucket/$destination", tags,
                        categoryId, subCategoryId, null, object : ResponseListener<Post> {
                            override fun onSuccess(data: Post) {
                                Toasts.showSuccess(this@NewPostActivity, localiser.translate("post.message.success"))
                                setResult(Activity.RESULT_OK)
                                dismiss()
                            }

                            override fun onFailure(messages: List<String>?) {
                                overlay.visibility = View.GONE
                                Toasts.showError(this@NewPostActivity, localiser.translate("post.message.error"))
                                post.isEnabled = true
                                video_progress.visibility = View.GONE
                            }
                        })
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // Float division keeps the fraction. For example, 2,500,000 of 10,000,000 bytes
                // gives 0.25 times 100, which is progress 25.
                val progress = ((bytesCurrent.toFloat()/bytesTotal)*100).toInt()
                video_progress.progress = progress

            }

            // Re-enables the post button so the user can tap it again to retry.
            override fun onError(id: Int, ex: Exception) {
                Toasts.showError(this@NewPostActivity, "Failed to upload video")
                post.isEnabled = true

            }
        }
        uploadObserver!!.setTransferListener(uploadListener)
    }




    /**
     * Submit path for image posts: the cropped file at imagePath goes to createPost as its third
     * argument. Validation applies only when showTitle is set, and it needs a title and a
     * category, plus a sub category when the first category group lists any.
     */
    private fun submitTextPost(title:String, message: String, tags: JSONArray)
    {

        overlay.visibility = View.VISIBLE
        // Sub categories only have to be chosen when the first category group offers any
        val hasSubList = {
            var hasSubCategory = if (isShowTitle()) postService?.cached?.get(0)?.subCategories else null
            if (hasSubCategory != null && hasSubCategory.size <= 0){
                // An empty sub category list is mapped to null, so the check below treats it the
                // same as having no list.
                hasSubCategory = null

            }
            hasSubCategory
        }()
        if (showTitle) {
            // Example: with showTitle set, title "Hi", categoryId "c1" and a non-empty sub list,
            // an empty subCategoryId still fails validation.
            if (title.isEmpty() || categoryId.isNullOrEmpty() || (hasSubList != null && subCategoryId.isNullOrEmpty())) {
                overlay.visibility = View.GONE
                Toasts.showWarning(this, localiser.translate("post.message.validation"))
                resetViews()
                return
            }
        }

        // The button is disabled only after validation passes, so a rejected submit leaves it
        // usable.
        post.isEnabled = false
        // imagePath must be set here; showCropView closes the screen for image posts that lack an
        // existing file.
        postApi!!.createPost(title, message, File(imagePath!!), null, null, tags, categoryId, subCategoryId, null, object: ResponseListener<Post> {
            override fun onSuccess(data: Post) {
                setResult(Activity.RESULT_OK)
                dismiss()
            }

            override fun onFailure(messages: List<String>?) {
                overlay.visibility = View.GONE
                Toasts.showError(this@NewPostActivity, localiser.translate("post.message.error"))
                post.isEnabled = true
            }
        })
    }

    /**
     * Makes the post button usable again after a rejected submit.
     */
    private fun resetViews() {
        post.isEnabled = true
    }

    /**
     * Text-only submit path. It first checks login through AuthHelper and closes nothing on
     * failure; it only hides the overlay and warns. A non-empty message is required in every case.
     */
    private fun submitPost(title:String, message: String, tags: JSONArray){

        overlay.visibility = View.VISIBLE

        if (AuthHelper.isLoggedIn(this, level)) {
            // Sub categories only have to be chosen when the first category group offers any
            val hasSubList = {
                var hasSubCategory = if (isShowTitle()) postService?.cached?.get(0)?.subCategories else null
                if (hasSubCategory != null && hasSubCategory.size <= 0){
                    hasSubCategory = null

                }
                hasSubCategory
            }()
            // When showTitle is false, hasSubList is always null, so isValid is true and only the
            // message check remains. Example: showTitle set with an empty title makes the post
            // invalid whatever the message is.
            val isValid = !(showTitle && (title.isEmpty() || categoryId.isNullOrEmpty())) &&
                    !(hasSubList != null && subCategoryId.isNullOrEmpty())

            if (isValid && message.isNotEmpty()) {
                post.isEnabled = false
                postApi!!.createPost(title, message, null, null, null, tags, categoryId, subCategoryId, null, object : ResponseListener<Post> {
                    override fun onSuccess(data: Post) {
                        Toasts.showSuccess(this@NewPostActivity, localiser.translate("post.message.success"))
                        setResult(Activity.RESULT_OK)
                        dismiss()
                    }

                    override fun onFailure(messages: List<String>?) {
                        overlay.visibility = View.GONE
                        Toasts.showError(this@NewPostActivity, localiser.translate("post.message.error"))
                        post.isEnabled = true
                    }
                })
            } else {
                overlay.visibility = View.GONE
                Toasts.showWarning(this, localiser.translate("post.message.validation"))
                resetViews()
            }
        }
        else{
            overlay.visibility = View.GONE
            Toasts.showError(this, localiser.translate("login.alert.message"))
            resetViews()
        }
    }


    /**
     * Follows the same steps as uploadAudioPost: lock the button, build the S3 credential chain
     * and upload videoPath under "posts/videos/<component id>/<user id>_<name>". On completion it
     * first extracts a thumbnail, then creates the post with that thumbnail as the image file and
     * the video URL as the fourth argument.
     */
    private fun uploadVideoPost(title:String, message: String, tags: JSONArray)
    {

        post.isEnabled = false
        post.alpha = 0.5f
        video_progress.visibility = View.VISIBLE
        video_progress.progress = 0

        val bucket = dataComponent!!.awsConfig.bucket
        val region = dataComponent!!.awsConfig.region
        val credentials = DeveloperIdentityProvider(this, level, "YOUR_AWS_ACCOUNT_ID",
            region, Regions.AP_SOUTHEAST_1)
        val credentialsProvider = CognitoCachingCredentialsProvider(this, credentials, Regions.AP_SOUTHEAST_1, AwsEndpoints.configuration(this))

        val s3 = AmazonS3Client(credentialsProvider, AwsEndpoints.configuration(this))
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        transferUtility = TransferUtility(s3, this)

        val user = UserService(this, level).currentUser!!

        val file = File(videoPath!!)
        val path = "posts/videos/${file.name}"
        val name = file.name
        val destination = path.replace(name, "${dataComponent!!.id}/${user.id}_${file.name}")
        uploadObserver = transferUtility!!.upload(bucket, destination, file)
        uploadListener = object :TransferListener{
            override fun onStateChanged(id: Int, state: TransferState) {
                if (TransferState.COMPLETED == state){

                    val retriever = MediaMetadataRetriever()
                    // The try is used as an expression that yields the thumbnail file. On any
                    // exception the return leaves onStateChanged without creating a post, and
                    // finally releases the retriever on both paths.
                    val videoThumb = try{
                        retriever.setDataSource(videoPath)
                        // getFrameAtTime takes microseconds, so 2*1000L asks for a frame near 2
                        // milliseconds into the video.
                        val bitmap = retriever.getFrameAtTime(2*1000L)
                        val thumbFile = FileSystem.createEmptyTempFile(this@NewPostActivity, level,".png")
                        Bitmaps.save(bitmap, thumbFile)
                        thumbFile
                    }
                    catch (e: Exception){
                        Toasts.showError(this@NewPostActivity, localiser.translate("post.message.error"))
                        post.isEnabled = true
                        video_progress.visibility = View.GONE
                        return
                    }
                    finally {
                        retriever.release()
                    }

                    post.alpha = 1f
                    overlay.visibility = View.VISIBLE
                    // The thumbnail file takes the image slot and the uploaded URL takes the video
                    // slot.
                    postApi!!.createPost(title, message, videoThumb, "https://$bucket/$destination", null, tags, categoryId, subCategoryId, null, object : ResponseListener<Post> {
                        override fun onSuccess(data: Post) {
                            Toasts.showSuccess(this@NewPostActivity, localiser.translate("post.message.success"))
                            setResult(Activity.RESULT_OK)
                            dismiss()
                        }

                        override fun onFailure(messages: List<String>?) {
                            overlay.visibility = View.GONE
                            Toasts.showError(this@NewPostActivity, localiser.translate("post.message.error"))
                            post.isEnabled = true
                            video_progress.visibility = View.GONE

                        }
                    })
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // Same percentage calculation as the audio upload: bytes sent over total bytes,
                // times 100, truncated.
                val progress = ((bytesCurrent.toFloat()/bytesTotal)*100).toInt()
                video_progress.progress = progress

            }

            override fun onError(id: Int, ex: Exception) {
                Toasts.showError(this@NewPostActivity, "Failed to upload video")
                post.isEnabled = true
            }
        }
        uploadObserver!!.setTransferListener(uploadListener)


    }

    /**
     * Hides the image area and plays audioPath in audio_player, starting at once with the
     * controller shown. The player stays attached to audio_player, where onDestroy releases it.
     */
    private fun showAudioPlayer() {

        audio_container.visibility = View.VISIBLE
        image_container.visibility = View.GONE

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        val player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)

        // This local shadows the videoUri field and points to the audio file.
        val videoUri = Uri.fromFile(File(audioPath!!))

        // "ua" is the user agent string the data source factory is given.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, "ua")
        val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
        // The two nulls are the event handler and listener, so no load events are reported.
        val mediaSource: MediaSource = ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null)
        val videoView: PlayerView = audio_player
        videoView.player = player
        player.prepare(mediaSource)
        player.setPlayWhenReady(true)
        audio_player.showController()

    }


    /**
     * Only acts for image posts. If imagePath is null or its file is missing, it shows an error
     * and closes the screen. Otherwise it starts UCrop with the same file as source and
     * destination, so a successful crop overwrites imagePath, and the result returns under
     * UCrop.REQUEST_CROP. initData calls it, and so does each photo result.
     */
    private fun showCropView() {
        if (postImage) {
            image_container.visibility = View.VISIBLE
            crop_image_view.visibility = View.VISIBLE
            camera.visibility = View.GONE

            if (imagePath != null) {
                val file = File(imagePath!!)
                if (!file.exists()) {
                    Toasts.showError(this, localiser.translate("post.message.image_not_found"))
                    dismiss()
                    return
                }
            } else {
                Toasts.showError(this, localiser.translate("post.message.image_not_found"))
                dismiss()
                return
            }

            val options = UCrop.Options()
            options.setToolbarColor(themer.primaryColor)
            options.setActiveWidgetColor(themer.accentColor)
            options.setStatusBarColor(themer.primaryDarkColor)
            options.setToolbarWidgetColor(themer.toolbarTextColor)
            // The crop screen hides its bottom controls, shows a grid and allows a free aspect
            // ratio, themed with the app colors.
            options.setHideBottomControls(true)
            options.setShowCropGrid(true)
            options.setFreeStyleCropEnabled(true)

            UCrop.of(Uri.fromFile(File(imagePath!!)), Uri.fromFile(File(imagePath!!)))
                    .withOptions(options)
                    .start(this)
        }
    }

    /**
     * Only for video posts with a source URI. It sends the URI and the feature's maximum video
     * length to the trimmer under request 1021; the trimmed path comes back as "video_path", and a
     * cancel closes this screen.
     */
    private fun openVideoTrimmer(){

        if (postVideo && videoUri != null) {
            val intent = Intent(this, VideoTrimmerActivity::class.java)
            val args = IntentBuilder(intent)
            args.putParcelable("video_uri_path", videoUri)
            args.putInt("trim_time", timelineConfig!!.maxVideoLength)
            args.putLevel(level)
            args.build()
            startActivityForResult(intent, 1021)
        }

    }

    /**
     * Shows the video area and plays videoPath automatically. It can run twice, from initData and
     * again after a trim, so any player already on video_player is released before a new one is
     * attached.
     */
    private fun showVideoPlayer() {

        video_container.visibility = View.VISIBLE
        image_container.visibility = View.GONE

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        video_player.player?.release()
        val player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)

        val videoUri = Uri.fromFile(File(videoPath!!))

        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, "ua")
        val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
        val mediaSource: MediaSource = ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null)
        val videoView: PlayerView = video_player
        videoView.player = player
        player.prepare(mediaSource)
        player.setPlayWhenReady(true)

    }

    /**
     * Shows a bottom sheet with gallery and camera entries. Each entry first asks for its
     * permission through Dexter; only the granted callback is overridden, so a denial does nothing
     * here. The gallery entry opens an image chooser under request 1001, and the camera entry
     * opens FramedPhotoActivity under request 1023.
     */
    private fun showPhotoSourceSheet() {
        val menuSheetView = MenuSheetView(this, MenuSheetView.MenuType.LIST, localiser.translate("timeline.labels.upload_photo"), object : MenuSheetView.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The sheet is closed before the chosen action runs.
                if (bottomSheet!!.isSheetShowing()) {
                    bottomSheet!!.dismissSheet()
                }
                if (item.itemId == R.id.from_gallery) {
                    Dexter.withActivity(this@NewPostActivity)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                val intent = Intent()
                                intent.type = "image/*"
                                intent.action = Intent.ACTION_GET_CONTENT
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                            }
                        }).check()

                } else if (item.itemId == R.id.take_photo) {
                    Dexter.withActivity(this@NewPostActivity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                openFramedPhotoActivity()
                            }
                        }).check()
                }
                // Returns true for every item, including ones that match neither id.
                return true
            }
        })
        // The menu is inflated first so its two items can be found and given translated titles.
        menuSheetView.inflateMenu(R.menu.pick_image)
        val menu = menuSheetView.getMenu()
        val fromGallery = menu.findItem(R.id.from_gallery)
        val takePhoto = menu.findItem(R.id.take_photo)
        fromGallery.title = localiser.translate("timeline.labels.from_gallery")
        takePhoto.title = localiser.translate("timeline.labels.take_photo")

        bottomSheet!!.showWithSheetView(menuSheetView)
    }

    /**
     * The framed photo screen receives the level and the feature id, hides its toolbar and status
     * bar, and returns its file under the "path" extra for request 1023.
     */
    private fun openFramedPhotoActivity(){
        val intent = Intent(this, FramedPhotoActivity::class.java)
        val args = IntentBuilder(intent)
        args.putLevel(level)
        args.putString("feature_id", featureId)
        args.putBoolean("hide_toolbar", true)
        args.putBoolean("hide_status_bar", true)
        args.build()
        startActivityForResult(intent, 1023)
    }

    /**
     * Writes the picked bitmap to a new file in cacheDir named from a random UUID and records that
     * file in tempImageFile, which the caller then reads. It returns the same bitmap it was given.
     * An IOException propagates to the gallery handler in onActivityResult.
     */
    @Throws(IOException::class)
    private fun saveBitmapToTempFile(inImage: Bitmap): Bitmap {


        val tempFile = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir)
        FileSystem.writeBitmap(inImage, tempFile)
        tempImageFile = File(tempFile.path)
        return inImage
    }

    /**
     * The suggestion list's visibility is the only state behind both visibility callbacks;
     * isDisplayingSuggestions reads it back.
     */
    override fun displaySuggestions(display: Boolean) {
        suggestions_list.visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun isDisplayingSuggestions(): Boolean {
        return suggestions_list.visibility == View.VISIBLE
    }

    override val layoutResId: Int get() {
        return R.layout.new_post
    }

    override fun onAction() {

    }

    fun configureActions() {

    }

    /**
     * The order matters. Every media container is hidden first, then the matching player is shown,
     * then the crop or trim screen is started, then listeners, prefill and the tokenizer are set
     * up, and finally the category spinners are filled when showTitle is set.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        crop_image_view.visibility = View.INVISIBLE
        image_container.visibility = View.GONE
        video_container.visibility = View.GONE
        audio_container.visibility = View.GONE
        title_text.visibility = if (showTitle) View.VISIBLE else View.GONE
        // When the timeline allows photos but this is not yet an image post, the image area with
        // the camera button is shown so a photo can be added.
        if (timelineConfig!!.isPostImage && !postImage){
            image_container.visibility = View.VISIBLE
        }


        if (postVideo && videoPath != null){
            showVideoPlayer()
        }
        if (postAudio && audioPath != null){
            showAudioPlayer()
        }
        // Both calls do nothing unless their own flag is set, so at most the matching flow starts.
        showCropView()
        openVideoTrimmer()
        camera.setOnClickListener {
            // The photo source sheet is opened from the perform callback handed to
            // ActionGuard.check.
            ActionGuard.check(this, level, object: GuardedAction{

                override fun perform() {
                    showPhotoSourceSheet()
                }
            })
        }
        post.setOnClickListener{
            // The predicate c <= ' ' trims spaces and control characters from both ends.
            val title = title_text.text.toString().trim { it <= ' ' }
            val body = message_text.text.toString().trim { it <= ' ' }
            // Counts the characters the trim removes at the front. For example, raw "  hi @Ann" is
            // 9 characters and "hi @Ann" is 7, so leadingTrimmed is 2.
            val leadingTrimmed = message_text.text.toString().let { raw -> raw.length - raw.trimStart { c -> c <= ' ' }.length }
            val mentions = JsonArrayBuilder()
            message_text.mentionsText.mentionSpans.forEach {
                // Only User mentions are recorded; hashtag mentions inserted through the same
                // field are skipped.
                if (it.mention is User) {
                    val mention = it.mention as User
                    // Offsets are read from the editable text as typed and shifted by the leading
                    // whitespace that trimming removes from the body.
                    var start = message_text.editableText.getSpanStart(it) - leadingTrimmed
                    var end = message_text.editableText.getSpanEnd(it) - leadingTrimmed
                    // Example: a span at 5..9 in the raw text, with 2 leading spaces trimmed, is
                    // stored as start 3, end 7 against the trimmed body.
                    val mentionObj = JsonObjectBuilder()
                    mentionObj.putInt("start", start)
                    mentionObj.putInt("end", end)
                    mentionObj.putString("user_id", mention.id)
                    mentions.add(mentionObj.build())
                }
            }

            // Image wins over the other flags, so once a photo has been picked, any post goes
            // through submitTextPost with the image.
            if (postImage) {
                submitTextPost(title, body, mentions.build())
            }
            else if (postVideo){
                uploadVideoPost(title, body, mentions.build())
            }
            else if (postAudio){
                uploadAudioPost(title, body, mentions.build())
            }
            else {
                submitPost(title, body, mentions.build())
            }
        }
        if (prefill.isNotEmpty()){
            // The trailing space means the next typed word starts a new token.
            message_text.setText("$prefill ")
        }

        message_text.let {
            // With a title shown, only "@" starts a suggestion query; otherwise both "@" and "#"
            // do.
            if (isShowTitle()) {
                it.setTokenizer(WordTokenizer(WordTokenizerConfig.Builder().setExplicitChars("@").build()))
            } else {
                it.setTokenizer(WordTokenizer(WordTokenizerConfig.Builder().setExplicitChars("@#").build()))
            }
            it.setSuggestionsVisibilityManager(this)
            it.setQueryTokenReceiver(this)
        }

        if (showTitle) {
            category_select_container.visibility = View.VISIBLE
            sub_category_select_container.visibility = View.VISIBLE
            // Categories come from the cached first entry of the category service. When nothing is
            // cached, both containers stay visible but unfilled.
            val feature = postService?.cached

            if (feature != null){
                val categoriesAdapter =  ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
                val categories = feature[0].categories
                for(category in categories){
                    categoriesAdapter.add(category.name)
                }
                category_select.setItems(categoriesAdapter, object:
                    SingleSpinner.OnItemSelectedListener{
                    override fun onItemSelected(position: Int) {
                        categoryId = categories[position].id
                    }
                })
                // Preselects the category matching the incoming categoryId. Example: id "c2" at
                // index 1 selects 1; an unknown or null id falls through to index 0, whose id is
                // then stored.
                var selected = -1
                if (categoryId != null) {
                    for ((index, category) in categories.withIndex()) {
                        if (category.id == categoryId) {
                            selected = index
                            break
                        }
                    }
                    if (selected != -1) {
                        category_select.setSelected(selected)
                    }
                }
                if (selected == -1){
                    category_select.setSelected(0)
                    categoryId = categories[0].id
                }
                val subCategories = feature[0].subCategories
                // With no sub categories the sub spinner is hidden and subCategoryId is left as it
                // came.
                if (subCategories.isNotEmpty()) {
                    val subCategoriesAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
                    for (subCategory in subCategories) {
                        subCategoriesAdapter.add(subCategory.name)
                    }
                    sub_category_select.setItems(subCategoriesAdapter, object :
                        SingleSpinner.OnItemSelectedListener {
                        override fun onItemSelected(position: Int) {
                            subCategoryId = subCategories[position].id
                        }
                    })
                    // An incoming sub category id that matches keeps its row; an unknown id falls
                    // back to row 0 and overwrites subCategoryId, and a null id does the same in
                    // the else branch.
                    if (subCategoryId != null) {
                        var subCategorySelected = -1
                        for ((index, subCategory) in subCategories.withIndex()) {
                            if (subCategory.id == subCategoryId) {
                                subCategorySelected = index
                                break
                            }
                        }

                        if (subCategorySelected == -1) {
                            subCategorySelected = 0
                            subCategoryId = subCategories[0].id
                        }
                        sub_category_select.setSelected(subCategorySelected)
                    }
                    else{
                        sub_category_select.setSelected(0)
                        subCategoryId = subCategories[0].id
                    }
                }
                else{
                    sub_category_select_container.visibility = View.GONE
                }

            }
        }
        else{
            category_select_container.visibility = View.GONE
            sub_category_select_container.visibility = View.GONE

        }




    }



    /**
     * Applies theme styles and translated texts, puts the camera placeholder on the camera button
     * and re-enables the post button.
     */
    override fun refresh() {

        themer.styleTextViews(listOf(message_text, title_text))
        themer.styleContainer(category_select_container, emptyList(), emptyList())
        themer.styleContainer(sub_category_select_container, emptyList(), emptyList())
        themer.styleButtons(arrayOf(post).toList())
        themer.styleBackground(container)

        // The image area background is the text color at 30% alpha.
        image_container.setBackgroundColor(Colors.withAlpha(themer.textColor, 0.3f ))
        camera.setImageBitmap(cameraPlaceholder)
        title_text.hint = localiser.translate("post.title.hint")
        message_text.hint = localiser.translate("post.message.hint")
        post.text = localiser.translate("post.labels.post")
        post.isEnabled = true
        category_select.setTextColor(themer.accentColor)
        sub_category_select.setTextColor(themer.accentColor)
        // All four states map to the accent color, so the progress tint looks the same whatever
        // the bar's state.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(-android.R.attr.state_enabled), // disabled
                intArrayOf(-android.R.attr.state_checked), // unchecked
                intArrayOf(android.R.attr.state_pressed)  // pressed
            ),
            intArrayOf(
                themer.accentColor,
                themer.accentColor,
                themer.accentColor,
                themer.accentColor
            )
        )

        video_progress.progressTintList = colorStateList


    }

    override val modalTitle: String get() {

        // The modal's title is the translated "post.labels.new" string.
        return localiser.translate("post.labels.new")
    }


    // Request codes: 1000 camera capture, 1001 gallery pick, 1021 video trim, 1023 framed photo
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A RESULT_CANCELED closes this screen only from the crop or the trimmer, which a video post
        // needs for its path. A cancelled gallery or framed photo pick keeps the screen. The
        // request-specific blocks below still run afterwards for that same result.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP){

            // The crop output URI is shown in crop_image_view; the file at imagePath already holds
            // the cropped image.
            val resultUri = UCrop.getOutput(data!!)
            crop_image_view.setImageURI(resultUri)
        }
        else if (resultCode == UCrop.RESULT_ERROR){
            // A UCrop error closes the screen whatever the request code.
            Toasts.showError(this, localiser.translate("post.message.crop_image_failed"))
            dismiss()

        }
        else if (resultCode == Activity.RESULT_CANCELED && (requestCode == UCrop.REQUEST_CROP || requestCode == 1021)){
            dismiss()
        }

        // On success the pending temp file becomes the image path and the crop view opens;
        // otherwise the temp file is deleted. Either way tempImageFile is cleared.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                imagePath = tempImageFile!!.absolutePath
                postImage = true
                showCropView()
            }
            else{
                tempImageFile?.delete()
            }
            tempImageFile = null
        }

        // The framed photo screen's file becomes the image, which turns this into an image post
        // and opens the crop screen.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            imagePath = data!!.getStringExtra("path")
            postImage = true
            showCropView()
        }

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imageUri = data.data

                try {
                    // The picked content is decoded into a bitmap and copied to a cache file, so
                    // imagePath always names a local file that UCrop can overwrite.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                    saveBitmapToTempFile(bitmap)
                    imagePath = tempImageFile!!.absolutePath
                    postImage = true
                    showCropView()
                    // Cleared so a later camera result cannot pick up this file.
                    tempImageFile = null


                } catch (uriException: IOException) {
                    Toasts.showError(this, localiser.translate("global.message.image_setting_failure"))
                    uriException.printStackTrace()
                }

            }
            else{
                Toasts.showError(this, localiser.translate("global.message.image_setting_failure"))
            }
        }

        // The trimmed file replaces videoPath and the player is rebuilt for it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1021){
            videoPath = data?.getStringExtra("video_path")
            showVideoPlayer()
        }

        // The superclass sees the result only after all handling here.
        super.onActivityResult(requestCode, resultCode, data)


    }

    /**
     * Reads every setting from the intent extras, which must be present because of the !!
     * dereferences. It then resolves the feature, its timeline settings and the services that
     * initData, the submit paths and the suggestion searches depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        featureId = intent.extras!!.getString("feature_id")
        categoryId = intent.extras!!.getString("category_id")
        subCategoryId = intent.extras!!.getString("sub_category_id")
        postAudio = intent.extras!!.getBoolean("post_audio", false)
        postImage = intent.extras!!.getBoolean("post_image", false)
        postVideo = intent.extras!!.getBoolean("post_video", false)
        showTitle = intent.extras!!.getBoolean("show_title", false)
        prefill = intent.extras!!.getString("prefill", "")
        imagePath = intent.extras!!.getString("path")
        videoPath = intent.extras!!.getString("video_path")
        videoUri = intent.extras!!.getParcelable("video_uri_path")
        audioPath = intent.extras!!.getString("audio_path")

        // featureId must name a feature known to dataComponent, since the result is dereferenced
        // when building timelineConfig.
        featureModel = dataComponent!!.getFeature(featureId!!)
        timelineConfig = TimelineSettings(featureModel!!.featureConfig)
        postApi = PostApi(this, featureId!!, level)
        hideActionButton()
        cameraPlaceholder = Colors.tintedBitmap(this, R.drawable.camera,
            themer.iconColor)
        Colors.tintedBitmap(this, R.drawable.facebook_selected,
            themer.highlightColor)


        // The category cache, hashtag search and user search need these services before initData
        // or any typing can use them.
        postService = PostCategoryService(this,featureId!!, level)
        hashtagService = HashtagService(this,featureId!!, level)
        userService = UserService(this, level)


    }

    override fun onPause() {
        // Only video playback stops on pause; the player object stays attached until onDestroy
        // releases it.
        video_player.player?.stop()
        super.onPause()
    }

    override fun onDestroy() {
        // Both players are released here, whichever of them exist.
        audio_player.player?.release()
        video_player.player?.release()
        super.onDestroy()
    }


    /**
     * Returns the bucket name synchronously and starts an asynchronous search; a successful search
     * delivers its results through onReceiveSuggestionsResult under that same bucket name. Failed
     * searches are ignored, so the list stays as it was. Any other explicit character returns
     * "unknown" without a search.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        if (queryToken.explicitChar == '#'){
            val buckets = listOf("hashtags")
            hashtagService?.search(queryToken.tokenString, object: StatusResponseListener<Hashtags>{
                override fun onSuccess(status: Int, data: Hashtags) {
                    val suggestions = SuggestionsResult(queryToken, data)
                    onReceiveSuggestionsResult(suggestions, "hashtags")
                }

                override fun onFailure(status: Int, errors: List<String>?) {

                }
            })
            return buckets

        }
        else if (queryToken.explicitChar == '@'){
            val buckets = listOf("users")
            userService?.search(queryToken.tokenString, object: StatusResponseListener<Users>{
                override fun onSuccess(status: Int, data: Users) {
                    val suggestions = SuggestionsResult(queryToken, data)
                    onReceiveSuggestionsResult(suggestions, "users")
                }

                override fun onFailure(status: Int, errors: List<String>?) {

                }
            })
            return buckets
        }
        else {
            return listOf("unknown")
        }

    }

    /**
     * Builds a new adapter for each result set. The "hashtags" bucket shows hashtag rows, and
     * every other bucket shows user rows with avatars. Each presenter gets three lambdas: one
     * styles the row, one inserts the tapped suggestion as a mention, hides the list and refocuses
     * the text, and one binds the row text.
     */
    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
        if (bucket == "hashtags") {
            val hashtagPasssables  = result.suggestions
            val source = Source.fromList(hashtagPasssables, 0)
            suggestions_list.layoutManager = LinearLayoutManager(this)
            val adapter = Adapter.Builder(this)
            adapter.addSource(source)
            adapter.addPresenter(SimplePresenter<Suggestible>(this, R.layout.socialview_layout_hashtag, 0,
                { viewHolder: Presenter.Holder, position: Int ->
                    themer.styleContainer(viewHolder.itemView.findViewById<RelativeLayout>(R.id.container),
                        listOf(viewHolder.itemView.findViewById<TextView>(R.id.hashtag)), emptyList())

                    viewHolder.itemView.findViewById<View>(R.id.sep).setBackgroundColor(Colors.withAlpha(themer.textColor, 0.1f))
                },
                { event: Page, viewHolder: Presenter.Holder, suggestion: Element<Suggestible> ->
                    message_text.insertMention(suggestion.data!! as Hashtag)
                    displaySuggestions(false)
                    message_text.requestFocus()

                },
                { item: View, viewHolder: Presenter.Holder, t: Suggestible ->
                    val hashtagObj = viewHolder.itemView.findViewById<TextView>(R.id.hashtag)
                    hashtagObj.text = t.suggestiblePrimaryText
                }
                )
            )


            adapter.into(suggestions_list)
            // The list is shown only when the search returned at least one suggestion.
            displaySuggestions(hashtagPasssables.size > 0)

        } else {
            val userPasssables = result.suggestions
            val source = Source.fromList(userPasssables, 0)
            suggestions_list.layoutManager = LinearLayoutManager(this)
            val adapter = Adapter.Builder(this)
            adapter.addSource(source)
            adapter.addPresenter(SimplePresenter<Suggestible>(this, R.layout.socialview_layout_user, 0,
                { viewHolder: Presenter.Holder, position: Int ->
                    themer.styleContainer(viewHolder.itemView.findViewById<RelativeLayout>(R.id.container),
                        listOf(viewHolder.itemView.findViewById<TextView>(R.id.profile_name)), emptyList())
                    viewHolder.itemView.findViewById<View>(R.id.sep).setBackgroundColor(Colors.withAlpha(themer.textColor, 0.1f))
                },
                { event: Page, viewHolder: Presenter.Holder, suggestion: Element<Suggestible> ->
                    message_text.insertMention(suggestion.data!! as User)
                    displaySuggestions(false)
                    message_text.requestFocus()
                },
                { item: View, viewHolder: Presenter.Holder, t: Suggestible ->
                    val userObj = viewHolder.itemView.findViewById<TextView>(R.id.profile_name)
                    userObj.text = t.suggestiblePrimaryText
                    // Rows in this branch are cast to User to read the avatar URL and display
                    // name.
                    val user = t as User
                    imageLoader.loadImage(viewHolder.itemView.findViewById<AvatarView>(R.id.profile_image), user.avatarUrl, user.displayName)
                }
                )
            )


            adapter.into(suggestions_list)
            // As with hashtags, an empty user result hides the list.
            displaySuggestions(userPasssables.size > 0)

        }
    }

    /**
     * Exposes the shared avatar loader used by the user suggestion rows.
     */
    fun getImageLoader(): AvatarLoader {
        return imageLoader
    }

    /**
     * Read by the tokenizer setup and by the sub-category check in both text submit paths.
     */
    fun isShowTitle(): Boolean {
        return showTitle
    }
}
