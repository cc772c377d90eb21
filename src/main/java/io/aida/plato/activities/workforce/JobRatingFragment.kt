/*
 * Shows one job (description, display id, category and assigned worker) and lets the user submit a
 * star rating with written feedback for it. The job arrives either as JSON in the "job" argument,
 * parsed in onCreate, or is fetched by "job_id" through JobRepository in initViews2. initViews
 * must bind the lateinit views before renderJob, refresh or the rate click listener touch them.
 * While the view exists the fragment is registered on EventBus, and it re-renders when a PostEvent
 * carries a newer copy of the same job.
 */
package io.aida.plato.activities.workforce

import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.app.R
import io.aida.plato.base.StarterFragment
import io.aida.plato.repository2.JobRatingRepository
import io.aida.plato.repository2.JobRepository
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.models.Job
import io.aida.plato.models.JobFeedback
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class JobRatingFragment : StarterFragment() {

    private lateinit var cardView: View
    private lateinit var descriptionText: TextView
    private lateinit var jobIdText: TextView
    private lateinit var jobIdLabel: TextView
    private lateinit var categoryText: TextView
    private lateinit var ratingCard: View
    private lateinit var ratingBar: RatingBar
    private lateinit var feedbackEdit: EditText
    private lateinit var rateButton: Button

    private var featureId: String? = null
    private var jobId: String? = null
    private var job: Job? = null
    private var cache: HashMap<*, *>? = null
    private lateinit var workerContainer: View
    private lateinit var workerImage: ImageView
    private lateinit var workerName: TextView
    private lateinit var designationText: TextView
    private lateinit var companyText: TextView

    private fun renderJob() {
        // Callers reach this only after job has been set; the !! throws if it is still null.
        val j = job!!
        descriptionText.text = j.description
        jobIdText.text = j.displayId

        val catTitle = j.category.title
        // An empty category title hides the label rather than leaving a blank line.
        if (StringUtils.isEmpty(catTitle)) {
            categoryText.visibility = View.GONE
        } else {
            categoryText.visibility = View.VISIBLE
            categoryText.text = catTitle
        }

        val worker = j.worker
        if (worker != null) {
            workerContainer.visibility = View.VISIBLE
            workerName.text = worker.fullName

            // With no photo URL the bundled default profile image is loaded, so the image view
            // never keeps a stale picture.
            if (StringUtils.isNotEmpty(worker.photoUrl)) {
                Picasso.get().load(worker.photoUrl).into(workerImage)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(workerImage)
            }

            if (StringUtils.isNotEmpty(worker.designation)) {
                designationText.visibility = View.VISIBLE
                designationText.text = worker.designation
            } else {
                designationText.visibility = View.GONE
            }

            if (StringUtils.isNotEmpty(worker.company)) {
                companyText.visibility = View.VISIBLE
                companyText.text = worker.company
            } else {
                companyText.visibility = View.GONE
            }
        } else {
            // The whole worker block is hidden when the job has no worker assigned.
            workerContainer.visibility = View.GONE
        }
    }

    override fun onContentShown() {

    }

    override fun initViews2() {
        // Job is already set when it was passed as JSON in the arguments, so no load is needed.
        if (job != null) {
            renderJob()
            fadeOutProgress()
        } else {
            // Without job JSON the arguments must carry both feature_id and job_id, or the !!
            // calls throw.
            JobRepository(requireActivity(), featureId!!, getLevel()).getJob(
                    jobId!!,
                    object : LoadCallback<Job>() {
                        override fun onSuccess(data: Job) {
                            job = data
                            renderJob()
                            fadeOutProgress()
                        }

                        // On failure nothing is rendered and the error is shown. The progress is not
                        // faded out, since the rate button needs a job.
                        override fun onFailure(errors: List<String>?) {
                            ToastUtils.showInfoToast(activity, errors?.firstOrNull() ?: "Could not load the job")
                        }
                    })
        }
    }

    override fun initData() {
        rateButton.setOnClickListener {
            // The button is disabled and dimmed before anything else so a second tap cannot queue
            // a duplicate rating.
            rateButton.isEnabled = false
            rateButton.alpha = 0.7f

            val repository = JobRatingRepository(requireActivity(), featureId!!, getLevel())
            // The rating is a float, so for example four stars is sent as the string "4.0".
            val jobRating = ratingBar.rating
            val feedback = feedbackEdit.text.toString()

            val builder = JsonBuilder()
            // Relies on job having been set, either in onCreate or by the load in initViews2.
            builder.put("job_id", job!!.id)
            builder.put("rating", jobRating.toString())
            builder.put("feedback", feedback)
            val json = builder.build()

            val jobFeedback = JobFeedback(json)
            // The activity finishes right after this call; nothing here waits on or reports the
            // outcome of the sync.
            repository.saveAndSync(jobFeedback)

            ToastUtils.showErrorToast(activity, "Thank you for your rating")
            requireActivity().finish()
        }
    }

    override fun initViews() {
        cardView = requireView().findViewById(R.id.card)
        descriptionText = requireView().findViewById(R.id.description)

        jobIdText = requireView().findViewById(R.id.job_id)
        jobIdLabel = requireView().findViewById(R.id.job_id_label)

        categoryText = requireView().findViewById(R.id.category)

        ratingCard = requireView().findViewById(R.id.rating_card)
        ratingBar = requireView().findViewById(R.id.rating)
        feedbackEdit = requireView().findViewById(R.id.feedback_edit)
        rateButton = requireView().findViewById(R.id.rate)

        // Worker views
        workerContainer = requireView().findViewById(R.id.worker_container)
        workerImage = requireView().findViewById(com.facebook.R.id.image)
        workerName = requireView().findViewById(R.id.name)
        designationText = requireView().findViewById(R.id.designation)
        companyText = requireView().findViewById(R.id.company)
    }

    override fun refresh() {
        themer.styleCardAll(
                cardView,
                listOf(descriptionText, jobIdText, jobIdLabel),
                ArrayList()
        )

        categoryText.setTextColor(themer.accentColor())

        // Styling workerContainer
        themer.styleCardAll(
                workerContainer,
                listOf(workerName, designationText, companyText),
                ArrayList()
        )


        themer.applyPrimaryCard(ratingCard)
        themer.applyBackgroundTexts(Arrays.asList<TextView>(feedbackEdit))

        // Color the filled stars
        val stars = ratingBar.progressDrawable
        // Only a LayerDrawable is tinted. In the platform rating bar drawable, layer 2 is the
        // progress layer.
        if (stars is LayerDrawable) {
            stars
                    .getDrawable(2)
                    .setColorFilter(themer.fallbackColor(), PorterDuff.Mode.SRC_ATOP)
        }

        themer.styleButtonsPlain(Arrays.asList(rateButton))
    }

    override fun getLayoutResId() = R.layout.customer_job_rating


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment requires arguments; creating it without any throws here.
        val args = arguments!!
        val json = args.getString("job")
        // The JSON argument takes precedence, and job_id is read only when no job JSON was given.
        if (StringUtils.isNotEmpty(json)) {
            job = Job(JsonParser.parseObject(json!!))
        } else {
            jobId = args.getString("job_id")
        }

        featureId = args.getString("feature_id")

        JobsFeature(requireActivity(), featureId!!, getLevel())
    }

    override fun onDestroyView() {
        // Unregistering here, paired with the register in onViewCreated, stops onEvent from
        // reaching renderJob after the views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        clearCache()
    }

    fun onEvent(event: PostEvent) {
        // EventBus calls this for each posted PostEvent. Only a job-type event whose id matches
        // the shown job replaces it, and an event that arrives while job is still null is ignored.
        if (event.type == Job.getType()) {
            val Job = Job(JsonParser.parseObject(event.json))

            if (job != null && Job.id == job?.id) {
                job = Job
                renderJob()
            }
        }
    }

    override fun clearCache() {
        if (cache != null) {
            this.cache?.clear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is tied to the view's lifetime, not the fragment's, matching the unregister
        // in onDestroyView.
        EventBus.getDefault().register(this)
    }
}
