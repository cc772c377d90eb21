/*
 * Shows the notes for one agenda session and lets a user add text, audio and photo notes to it.
 * onCreate parses the session from the arguments and builds the repository, initViews binds the
 * views, initData wires the inputs according to login state, and initViews2 loads the list. Every
 * save builds a JSON object with text, an optional audio or photo path, a time in seconds and the
 * session identity as item_id. It wraps that object in a SessionNote, hands it to the repository
 * and then rebuilds the list through setupNoteList. mediaFile is shared between starting a capture
 * and finishing it: it is set when a recording or photo begins, read when it ends, and then
 * cleared.
 */
package io.aida.plato.activities.agenda

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener

import io.aida.plato.components.images.BitmapScaler
import io.aida.plato.base.StarterFragment
import io.aida.plato.ui.login.LoginNavigator
import io.aida.plato.models.SessionNote
import io.aida.plato.models.SessionNoteList
import io.aida.plato.models.Session
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.UnkeyedRepository
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.repository2.LoadCallback

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.UUID

class SessionNotesFragment : StarterFragment() {

    /**
     * Replaced as a whole on each setupNoteList run by the stored list for the session; the empty
     * default only stands until the first load.
     */
    private var noteList = SessionNoteList()

    /**
     * Recording controls
     */
    private lateinit var micButton: ImageView
    private lateinit var cameraButton: ImageView
    private lateinit var doneRecordingButton: ImageView
    private lateinit var cancelRecordingButton: ImageView
    /**
     * Target file of the capture in progress, set by startAudioRecording or launchCameraIntent and
     * read when recording is done or the camera returns; it is reset to null after an audio save,
     * a cancel, or a successful photo save.
     */
    private var mediaFile: File? = null
    private lateinit var recordingContainer: View
    /**
     * Holds the MediaRecorder created in startAudioRecording until stopAudioRecording, a failed
     * prepare, or onDestroyView releases it and resets it to null.
     */
    private var recorder: MediaRecorder? = null

    /**
     * View for cache
     */
    private var cachedViews: HashMap<*, *>? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var session: Session

    private lateinit var notesAdapter: AgendaAdapter

    private lateinit var textInput: EditText;
    private lateinit var editContainer: View;

    /**
     * Built in onCreate from the feature_id argument and the level; every note load and save goes
     * through it.
     */
    private lateinit var dataStore: UnkeyedRepository

    /**
     * Rebuilds the list inside LoginGuard.ifLoggedIn. It reads the session's stored
     * SessionNoteList by session identity, creates a new AgendaAdapter over it, and installs that
     * adapter on the recycler view through wrapAdapter. It runs on first display and after saves,
     * so each reload replaces the adapter rather than updating the old one.
     */
    private fun setupNoteList() {
        LoginGuard.ifLoggedIn(activity, level, object : Action {

            override fun execute() {

                val context = activity
                val layoutManager = LinearLayoutManager(context)

                // Load the persisted note list for this session from the repository
                noteList = dataStore.getItemById(session.identity!!)
                        as SessionNoteList

                // Create the adapter
                notesAdapter = AgendaAdapter(requireActivity(), level, noteList)

                recyclerView.layoutManager = layoutManager
                // Tells RecyclerView that adapter changes never change its own size, so it can
                // skip a full layout pass on each reload.
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = wrapAdapter(
                        notesAdapter
                )
            }
        })
    }

    /**
     * Creates a file to which an audio recorded by this app will
     * be stored.
     *
     * @param directory
     */
    private fun createRecordingFile(directory: File): File {
        // A random UUID name gives each recording its own file, for example <uuid>.3gp, which
        // matches the THREE_GPP format set in startAudioRecording.
        val file = File(directory, UUID.randomUUID().toString() + ".3gp")
        // mkdirs creates any missing parent directories. createNewFile then makes the empty file
        // and throws IOException if it fails, which startAudioRecording catches.
        file.parentFile.mkdirs()
        file.createNewFile()
        return file
    }

    /**
     * Launches the camera player to take a photo
     */
    private fun launchCameraIntent() {
        // The .png file is created before launch so its URI can be given to the camera app as the
        // output and its path read back in onActivityResult.
        mediaFile = FileUtils.createFile(requireActivity(), level, ".png")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(intent)
        // FileProvider turns the file into a content URI under an authority equal to the package
        // name; the camera app writes the photo through that URI.
        builder.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, mediaFile!!))
        builder.grantPermissions()
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The request goes through the parent fragment when one exists, and otherwise through the
        // activity; request code 1000 is the value onActivityResult matches.
        if (parentFragment != null) {
            parentFragment!!.startActivityForResult(intent, 1000)
        } else {
            requireActivity().startActivityForResult(intent, 1000)
        }
    }

    /**
     * Swaps the text panel for the recording panel, allocates a new .3gp file, and records from
     * the microphone as AMR narrowband in a 3GPP container. If file creation fails it shows a
     * toast; if prepare fails it logs the error. In both cases it restores the text panel and
     * returns with no recording running.
     */
    private fun startAudioRecording() {
        editContainer.visibility = View.GONE
        recordingContainer.visibility = View.VISIBLE
        try {
            val file = FileUtils.getRecordingDirectory(activity, level)
            mediaFile = createRecordingFile(file)
        } catch (e: IOException) {
            ToastUtils.showErrorToast(activity,
                    localiser.getString("global.message.unable_to_allocate_space"))
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            return
        }
        // MediaRecorder needs this order: source, output format, output file, encoder, then
        // prepare and start; setting the encoder before the format throws IllegalStateException.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(mediaFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            Log.e("SessionNotesFragment", "prepare() failed")
            // After a failed prepare the recorder is released and dropped, so no unprepared
            // recorder is kept.
            recorder!!.release()
            recorder = null
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            return
        }
        recorder!!.start()
    }

    /**
     * Stops and releases the active recorder and clears the reference; the recorded audio stays in
     * mediaFile. The !! dereference means this must only follow a recording that was started.
     */
    private fun stopAudioRecording() {
        recorder!!.stop()
        recorder!!.release()
        recorder = null
    }

    /**
     * Scales the photo through a BitmapScaler built with limit 640, overwrites mediaFile with the
     * scaled bitmap, and returns the scaled bitmap.
     */
    private fun scaleAndSavePhoto(source: Bitmap): Bitmap {
        val MAX_DIMENS = 640
        val scaler = BitmapScaler(MAX_DIMENS)
        val scaledSnap = scaler.scale(source)
        FileUtils.saveBitmap(scaledSnap, mediaFile!!.absoluteFile)
        return scaledSnap
    }

    /**
     * Loads the notes first; fadeOutProgress runs as soon as setupNoteList returns.
     */
    override fun initViews2() {
        // Load the list of notes and initialize the recycler view
        setupNoteList()

        fadeOutProgress()
    }

    /**
     * Starts with the recording panel hidden and then wires the inputs by login state. Logged-in
     * users get text, camera, microphone, done and cancel handlers; everyone else gets a disabled
     * text field, and the camera and mic buttons open login.
     */
    override fun initData() {
        //Hide recording container
        recordingContainer.visibility = View.GONE

        LoginGuard.ifLoggedInElse(activity, level, object : Action {

            override fun execute() {
                // Bind actions for data input and record capture if user is logged in
                textInput.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        val text = textInput.text.toString()

                        if (StringUtils.isBlank(text)) {
                            ToastUtils.showErrorToast(activity, localiser.getString("notes.message.text_empty"))
                            return@setOnEditorActionListener true
                        }

                        // Save note
                        val json = JsonBuilder()
                        json.putString("text", text)
                        // The time is stored in whole seconds, for example 1234567 ms becomes
                        // 1234.
                        json.putLong("time", Date().time / 1000)
                        // item_id is the session identity, the same value setupNoteList passes to
                        // getItemById.
                        json.putString("item_id", session.identity!!)

                        // NoteSavedCallback does nothing, so the snackbar, the reload and the
                        // clearing below run whatever the save's outcome.
                        dataStore.saveItem(SessionNote(json.build()), NoteSavedCallback())

                        Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()

                        // Reload recycler
                        setupNoteList()

                        textInput.setText("")

                        // Returning false after a save leaves Done unconsumed, so the editor's
                        // default handling also runs.
                        return@setOnEditorActionListener false
                    }
                    // Editor actions other than Done are not handled.
                    false
                }
                cameraButton.setOnClickListener {
                    // Dexter requests the camera permission; only a grant is acted on, and it
                    // opens the camera.
                    Dexter.withActivity(activity)
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(object : BasePermissionListener() {

                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    launchCameraIntent()
                                }
                            })
                            .check()
                }
                micButton.setOnClickListener {
                    // Same pattern for the microphone: recording starts only when RECORD_AUDIO is
                    // granted.
                    Dexter.withActivity(activity)
                            .withPermission(Manifest.permission.RECORD_AUDIO)
                            .withListener(object : BasePermissionListener() {

                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    startAudioRecording()
                                }
                            }).check()
                }
                // Done restores the text panel and stops the recording. It saves a note with empty
                // text and the recording's path as audio, reloads the list, and clears mediaFile.
                doneRecordingButton.setOnClickListener {
                    editContainer.visibility = View.VISIBLE
                    recordingContainer.visibility = View.GONE
                    // Stopping before the save finalizes the audio file that the note points to.
                    stopAudioRecording()

                    // Save note
                    val json = JsonBuilder()
                    json.putString("text", "")
                    json.putString("audio", mediaFile!!.absolutePath)
                    json.putLong("time", Date().time / 1000)
                    json.putString("item_id", session.identity!!)

                    dataStore.saveItem(SessionNote(json.build()), AudioSavedCallback())

                    Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()

                    // Reload recycler
                    setupNoteList()

                    //Clear media file
                    mediaFile = null
                }
                // Cancel stops the recorder as Done does, then deletes the recorded file instead
                // of saving a note.
                cancelRecordingButton.setOnClickListener {
                    editContainer.visibility = View.VISIBLE
                    recordingContainer.visibility = View.GONE
                    stopAudioRecording()
                    // The null and exists checks skip a file that was never assigned or is already
                    // gone.
                    if (mediaFile != null && mediaFile!!.exists()) {
                        mediaFile!!.delete()
                    }
                    Snackbar.make(requireView(), localiser.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()

                    //Clear media file
                    mediaFile = null
                }
            }
        }, object : Action {

            // For users who are not logged in, note entry is disabled and the hint explains that
            // login is needed.
            override fun execute() {
                // Indicate to the user that he can't take not if not logged in
                // and add listeners to open login page
                textInput.isEnabled = false
                textInput.hint = localiser.getString("notes.message.login_to_save")

                // Both capture buttons open the login flow instead of capturing.
                cameraButton.setOnClickListener { LoginNavigator.navigateToLogin(requireActivity(), level, null, null) }
                micButton.setOnClickListener { LoginNavigator.navigateToLogin(requireActivity(), level, null, null) }
            }
        })
    }

    /**
     * Assigns every lateinit view used by setupNoteList, initData, refresh and the listeners, so
     * it must run before any of them, or the lateinit access throws.
     */
    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        textInput = requireView().findViewById<View>(R.id.text) as EditText
        micButton = requireView().findViewById<View>(R.id.mic) as ImageView
        cameraButton = requireView().findViewById<View>(R.id.camera) as ImageView
        doneRecordingButton = requireView().findViewById<View>(R.id.done_recording) as ImageView
        cancelRecordingButton = requireView().findViewById<View>(R.id.cancel_recording) as ImageView
        editContainer = requireView().findViewById(R.id.edit_container)
        recordingContainer = requireView().findViewById(R.id.recording_container)
    }

    /**
     * Applies card styling to both panels and text styling to the input, then sets the normal
     * hint. This hint and the login hint from initData overwrite each other, so whichever runs
     * last wins.
     */
    override fun refresh() {
        themer.styleCard(editContainer)
        themer.styleCard(recordingContainer)
        themer.styleBackgroundTexts(Arrays.asList<TextView>(textInput))
        textInput.hint = localiser.getString("notes.labels.notes_hint")
    }

    /**
     * Handles camera request 1000: decodes the photo written to mediaFile, rescales and overwrites
     * it, then saves a note with empty text and the photo path. Unlike the text and audio paths,
     * the snackbar, the reload and the clearing of mediaFile run only in the save callback's
     * onSuccess.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Skips handling when isViewReady reports false; the success path calls requireView.
        if (!isViewReady()) {
            return
        }
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val file = mediaFile
                    // A null mediaFile and a file that cannot be decoded both give a null bitmap,
                    // reported as an image failure.
                    val bitmap = if (file != null) BitmapFactory.decodeFile(file.absolutePath) else null
                    if (bitmap == null) {
                        ToastUtils.showErrorToast(activity,
                                localiser.getString("global.message.image_setting_failure"))
                        return
                    }
                    // The file is overwritten with the scaled image before its path goes into the
                    // note.
                    scaleAndSavePhoto(bitmap)

                    // Save note;
                    val json = JsonBuilder()
                    json.putString("text", "")
                    json.putString("photo", mediaFile!!.absolutePath)
                    json.putLong("time", Date().time / 1000)
                    json.putString("item_id", session.identity)

                    val callback = object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                            setupNoteList()
                            mediaFile = null
                        }

                        // A failed save does nothing here, so mediaFile stays set.
                        override fun onFailure(errors: List<String>) {}
                    }

                    dataStore.saveItem(SessionNote(json.build()), callback)

                } catch (e: IOException) {
                    // Any IOException in the block gets the same image failure toast plus a
                    // printed stack trace.
                    ToastUtils.showErrorToast(activity,
                            localiser.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }

            } else {
                // Any result other than RESULT_OK, such as a cancelled capture, shows the same
                // error and leaves mediaFile as it is.
                ToastUtils.showErrorToast(activity,
                        localiser.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * feature_id and session are required arguments; a missing one throws through !!. The session
     * JSON becomes a Session and the repository is built here, before the view lifecycle methods
     * that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val featureId = args.getString("feature_id")!!
        val sessionJson = args.getString("session")!!
        val sessionJSON = JsonParser.parseObject(sessionJson)
        session = Session(sessionJSON)
        dataStore = UnkeyedRepository(requireActivity(), featureId, level)
    }

    override fun getLayoutResId(): Int
        = R.layout.session_notes

    override fun onContentShown() {

    }

    /**
     * Empties cachedViews when one exists; a null cache is left alone.
     */
    override fun clearCache() {
        if(cachedViews != null){
            cachedViews!!.clear()
        }
    }

    /**
     * Releases a recorder still held when the view is torn down, for example when the user leaves
     * mid-recording, which frees the microphone; then clears the view cache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recorder?.release()
        recorder = null
        clearCache()
    }
}
