/*
 * Shows a job's notes in an editable field and saves them through the job repository. onCreate
 * rebuilds the job and feature id from the fragment arguments. The view setup methods find and
 * fill the notes field and the save button, and refresh applies the theme and localised labels. A
 * successful save posts the updated job on the default event bus and closes the host activity; a
 * failure enables the button again and shows a message.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Job
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.JobRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class JobNotesFragment : StarterFragment() {

    private var job: Job? = null
    private var featureId: String? = null

    private var container: View? = null
    private var notes: EditText? = null
    private var saveButton: Button? = null
    private var cache: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or a missing "item" string makes the !! throw; "item" must
        // hold the job as JSON.
        arguments!!.apply {
            val item = JsonParser.parseObject(getString("item")!!)
            job = Job(item)
            featureId = getString("feature_id")
        }

        val organisationRepository = OrganisationRepository(requireActivity(), level)
        organisationRepository.currentOrganisation
    }

    override fun getLayoutResId(): Int =
        R.layout.job_notes

    override fun initViews() {
        container = requireView().findViewById(com.karumi.dexter.R.id.container)
        notes = requireView().findViewById<View>(R.id.notes) as EditText
        saveButton = requireView().findViewById<View>(R.id.save) as Button
    }

    override fun initData() {
        // The button is disabled and dimmed while the request runs, so a second tap does nothing
        // until one of the callbacks turns it back on.
        saveButton!!.setOnClickListener {
            saveButton!!.setEnabled(false)
            saveButton!!.alpha = 0.5f
            val repository = JobRepository(requireActivity(), featureId!!, level)
            repository.addNote(job!!, notes!!.text.toString(), object : LoadCallback<Job>() {
                override fun onFailure(errors: List<String>?) {
                    // The callback can arrive after the view is gone, so the UI is only touched
                    // while the view is ready.
                    if (isViewReady()) {
                        saveButton!!.setEnabled(true)
                        saveButton!!.alpha = 1f
                        ToastUtils.showInfoToast(activity, localiser!!.getString("job_notes.message.error"))
                    }
                }

                override fun onSuccess(data: Job) {
                    if (isViewReady()) {
                        saveButton!!.setEnabled(true)
                        saveButton!!.alpha = 1f
                        // Listeners on the bus get the updated job as a string tagged with the job
                        // item type.
                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(data.toString(), Job.itemType()))
                        requireActivity().finish()
                    }
                }
            })

        }
    }


    private fun populateNotes() {
        // This needs initViews to have found the notes field and onCreate to have built the job.
        notes!!.setText(job!!.notes)
    }


    override fun onContentShown() {}

    override fun initViews2() {
        populateNotes()
        fadeOutProgress()
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
        themer.styleButtonsPlain(Arrays.asList<Button>(saveButton!!))
        themer.styleBackgroundTexts(Arrays.asList<TextView>(notes!!))
        saveButton!!.setText(localiser!!.getString("job_notes.labels.save"))
        notes!!.hint = localiser!!.getString("job_notes.labels.notes_hint")
    }

    override fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
