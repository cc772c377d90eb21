/*
 * Lets a user attach notes to one event as typed text, microphone recordings or camera photos, and
 * lists the notes already saved for it. onCreate must run first: it parses the event from the
 * arguments and builds the ItemFeature presenter that every later save and load goes through. The
 * base class then calls initViews to bind views, initViews2 to fill the list, initData to wire
 * input handlers and refresh to style them. Audio and photo capture share the recordingFile field,
 * which holds the target file from capture until the note is saved, and is kept across
 * instance-state saves.
 */
package io.aida.plato.activities.event_calendars

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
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
import io.aida.plato.activities.agenda.AgendaAdapter
import io.aida.plato.base.StarterFragment
import io.aida.plato.ui.login.LoginNavigator
import io.aida.plato.models.Event
import io.aida.plato.models.SessionNote
import io.aida.plato.models.SessionNoteList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * Only logged-in users get the note-writing handlers; logged-out users see a disabled input whose
 * buttons lead to login.
 */
class EventNotesFragment : StarterFragment() {

    // presenter
    private lateinit var presenter: ItemFeature

    // views
    private lateinit var recyclerView: RecyclerView
    private lateinit var noteInput: EditText
    private lateinit var micButton: ImageView
    private lateinit var cameraButton: ImageView
    private lateinit var doneRecordingButton: ImageView
    private lateinit var cancelRecordingButton: ImageView
    private lateinit var editContainer: View
    private lateinit var recordingContainer: View

    // recorder
    private var recorder: MediaRecorder? = null

    // current file from the recorder or the camera
    private var recordingFile: File? = null

    // recyclerview adapter
    private lateinit var adapter: AgendaAdapter

    // event this fragment is targeting
    private lateinit var event: Event

    /**
     * Replaced by the presenter's list on every setupRecycler call, so it reflects the last
     * reload, not a running cache.
     */
    private var note: SessionNoteList = SessionNoteList()

    /**
     * A random UUID name keeps recordings from colliding, and the .3gp suffix matches the
     * THREE_GPP format set in startRecording; createNewFile can throw IOException, which
     * startRecording catches.
     */
    private fun createAudioFile(baseDir: File): File {
        val file = File(baseDir, "${UUID.randomUUID()}.3gp")
        file.parentFile!!.mkdirs()
        file.createNewFile()
        return file
    }

    override fun getLayoutResId() = R.layout.event_notes

    /**
     * The progress indicator fades out right after setupRecycler, since the notes come back
     * synchronously from getItemById.
     */
    override fun initViews2() {
        setupRecycler()
        fadeOutProgress()
    }

    override fun onContentShown() {
    }

    /**
     * Rebuilds the layout manager and adapter from scratch each time, so it also serves as the
     * reload after a save; logged-out users get no list at all.
     */
    private fun setupRecycler() {
        LoginGuard.ifLoggedIn(activity, level, object : Action {
            override fun run() {
                val context = activity
                val layoutManager = LinearLayoutManager(context)
                // get notes for this event
                note = presenter.getItemById(event.identity) as SessionNoteList
                adapter = AgendaAdapter(
                    requireActivity(), level, note
                )
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                // wrapAdapter comes from StarterFragment, so the RecyclerView holds the wrapped
                // adapter, not AgendaAdapter itself.
                recyclerView.adapter = wrapAdapter(adapter)
            }
        })
    }

    override fun initData() {
        // The recording panel starts hidden; startRecording shows it and the done and cancel
        // handlers hide it again.
        recordingContainer.visibility = View.GONE
        LoginGuard.ifLoggedInElse(activity, level, object : Action {
            override fun run() {
                noteInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                        // Only the keyboard's Done action saves; other editor actions fall through
                        // to the default handling.
                        if (i == EditorInfo.IME_ACTION_DONE) {
                            val message = noteInput.text.toString()
                            // Returning true on empty text consumes the action, so nothing is
                            // saved and the keyboard stays as it is.
                            if (StringUtils.isEmpty(message)) return true
                            val builder = JsonBuilder()
                            builder.putString("text", message)
                            // The time is stored in whole seconds: for example 5,250 ms becomes 5.
                            builder.putLong("time", Date().time / 1000)
                            builder.putString("item_id", event.identity)
                            val json = builder.build()
                            presenter.saveItem(SessionNote(json),
                                object : LoadCallback<String>() {
                                override fun onSuccess(data: String) {
                                    // The callback can arrive after the view is gone, so it
                                    // returns before touching views or requireView.
                                    if (!isViewReady()) return
                                    Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                                    noteInput.setText("")
                                }
                                override fun onFailure(error: List<String>?) {
                                    if (!isViewReady()) return
                                    ToastUtils.showInfoToast(activity, localiser.getString("notes.message.note_save_error"))
                                }
                            })
                            // The reload runs right after the save is requested, without waiting
                            // for either callback.
                            setupRecycler()
                        }
                        // Returning false after a save lets the system carry on with its default
                        // Done handling.
                        return false
                    }
                })
                cameraButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Only a granted permission leads anywhere; the base listener leaves the
                        // denied case doing nothing.
                        Dexter.withActivity(activity).withPermission(Manifest.permission.CAMERA).withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                launchCamera()
                            }
                        }).check()
                    }
                })
                micButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        Dexter.withActivity(activity).withPermission(Manifest.permission.RECORD_AUDIO).withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                startRecording()
                            }
                        }).check()
                    }
                })
                // Puts the text editor back, ends the recorder, then saves an audio note whose
                // text is empty and whose audio field is the recording's absolute path.
                doneRecordingButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        editContainer.visibility = View.VISIBLE
                        recordingContainer.visibility = View.GONE
                        stopRecording()
                        val builder = JsonBuilder()
                        builder.putString("text", "")
                        builder.putString("audio", recordingFile!!.absolutePath)
                        builder.putLong("time", Date().time / 1000)
                        builder.putString("item_id", event.identity)
                        val json = builder.build()
                        presenter.saveItem(SessionNote(json),
                            object : LoadCallback<String>() {
                            override fun onSuccess(data: String) {
                            }
                            override fun onFailure(error: List<String>?) {}
                        })
                        // The confirmation is shown as soon as the save is requested, before
                        // either callback runs.
                        Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                        setupRecycler()
                        // Clearing the file means onSaveInstanceState stops persisting it and the
                        // next capture starts with a fresh file.
                        recordingFile = null
                    }
                })
                cancelRecordingButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        editContainer.visibility = View.VISIBLE
                        recordingContainer.visibility = View.GONE
                        stopRecording()
                        // The partial recording is removed from disk so cancelled audio leaves no
                        // file behind.
                        if (recordingFile != null && recordingFile!!.exists()) {
                            recordingFile!!.delete()
                        }
                        Snackbar.make(requireView(), localiser.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()
                        recordingFile = null
                    }
                })
            }
        }, object : Action {
            // Logged-out path: camera and mic open the login screen, and the done and cancel
            // buttons get no handlers.
            override fun run() {
                noteInput.setEnabled(false)
                cameraButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        LoginNavigator.open(requireActivity(), level, null, null)
                    }
                })
                noteInput.setHint(localiser.getString("notes.message.login_to_save"))
                micButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        LoginNavigator.open(requireActivity(), level, null, null)
                    }
                })
            }
        })
    }

    /**
     * Must run before initData and refresh, which use these lateinit views.
     */
    override fun initViews() {
        // grab views
        recyclerView = requireView().findViewById(R.id.list)
        noteInput = requireView().findViewById(R.id.text)
        micButton = requireView().findViewById(R.id.mic)
        cameraButton = requireView().findViewById(R.id.camera)
        doneRecordingButton = requireView().findViewById(R.id.done_recording)
        cancelRecordingButton = requireView().findViewById(R.id.cancel_recording)
        editContainer = requireView().findViewById(R.id.edit_container)
        recordingContainer = requireView().findViewById(R.id.recording_container)
    }

    override fun refresh() {
        themer.styleContainer(editContainer)
        themer.styleContainer(recordingContainer)
        themer.styleTexts(listOf<TextView?>(noteInput))
        // Sets the normal hint, which is separate from the login prompt hint set in initData's
        // logged-out branch.
        noteInput.setHint(localiser.getString("notes.labels.notes_hint"))
    }

    /**
     * Writes the bitmap back to the current capture file and hands the same bitmap back unchanged.
     */
    private fun saveBitmap(bitmap: Bitmap): Bitmap {
        FileUtils.saveBitmap(bitmap, recordingFile!!.absoluteFile)
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results can arrive after the view is torn down, so they are dropped before any view or
        // requireView call.
        if (!isViewReady()) return
            when (requestCode) {
                // 1000 is the request code launchCamera uses, so only camera results are handled.
                1000 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // decode image and save it
                            val bitmap = BitmapFactory.decodeFile(recordingFile!!.absolutePath)
                            saveBitmap(bitmap)
                            val builder = JsonBuilder()
                            builder.putString("text", "")
                            builder.putString("photo", recordingFile!!.absolutePath)
                            builder.putLong("time", Date().time / 1000)
                            builder.putString("item_id", event.identity)
                            val json = builder.build()
                            presenter.saveItem(SessionNote(json),
                                object : LoadCallback<String>() {
                                override fun onSuccess(data: String) {
                                }
                                override fun onFailure(error: List<String>?) {}
                            })
                            Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                            setupRecycler()
                            recordingFile = null
                        } catch (ioe: IOException) {
                            ToastUtils.showInfoToast(activity, localiser.getString("notes.message.note_save_error"))
                            ioe.printStackTrace()
                        }
                    } else {
                        // show error
                        ToastUtils.showInfoToast(activity, localiser.getString("notes.message.note_save_error"))
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera app can cause this fragment to be recreated, so the pending file path is
        // restored here for onActivityResult to find.
        savedInstanceState?.getString("recording_file")?.let { recordingFile = File(it) }
        val args = arguments
        // Both the feature_id and event arguments are required, and the !! checks throw if either
        // is missing.
        val featureId = args!!.getString("feature_id")
        val eventString = args.getString("event")!!
        val eventJSON = JsonParser.parseObject(eventString)
        event = Event(eventJSON)
        // Built last, once the event is known, because every later load and save goes through it.
        presenter = ItemFeature(requireActivity(), featureId!!, level)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a capture in progress is saved; after a save or cancel the field is null and
        // nothing is written.
        recordingFile?.let { outState.putString("recording_file", it.absolutePath) }
    }

    /**
     * Creates the target file first and stores it in recordingFile, then hands the camera a
     * FileProvider URI for it, using the package name as the authority.
     */
    private fun launchCamera() {
        val baseDir = FileUtils.createFile(requireActivity(), level, ".png")
        recordingFile = baseDir
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, baseDir)
        )
        intentBuilder.build()
        // Without the write grant the camera app could not write to the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Started from the parent fragment when there is one, so the result goes to that host, not
        // straight to this fragment.
        if (parentFragment != null) {
            parentFragment!!.startActivityForResult(intent, 1000)
        } else {
            requireActivity().startActivityForResult(intent, 1000)
        }
    }

    /**
     * The recording panel is shown first, and each failure path below switches back to the editor
     * before returning.
     */
    private fun startRecording() {
        editContainer.visibility = View.GONE
        recordingContainer.visibility = View.VISIBLE
        try {
            val baseDir = FileUtils.getAudioDir(activity, level)
            recordingFile = createAudioFile(baseDir)
        } catch (ioe: IOException) {
            // error creating file
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            ToastUtils.showInfoToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare, and only then start.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(recordingFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            Log.e("EventNotesFragment", "prepare() failed")
            // After prepare fails the recorder is released and nulled so onDestroyView and
            // stopRecording do not touch it again.
            recorder!!.release()
            recorder = null
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            ToastUtils.showInfoToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }
        recorder!!.start()
    }

    /**
     * Stops, then releases and drops the recorder; the file at recordingFile keeps the audio
     * captured so far.
     */
    private fun stopRecording() {
        recorder!!.stop()
        recorder!!.release()
        recorder = null
    }

    /**
     * Releases a recorder still running when the view goes away, for example when the user leaves
     * mid-recording; the file is left on disk.
     */
    override fun onDestroyView() {
        recorder?.release()
        recorder = null
        super.onDestroyView()
    }
}
