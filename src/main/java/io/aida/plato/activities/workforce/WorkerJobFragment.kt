/*
 * Shows one job to a worker and lets them move it to its next state. The job comes either as JSON
 * in the "item" argument or is fetched by "item_id" in loadData. In both cases bindJobDetails
 * renders it, choosing which cards appear from the feature's JobConfig rules for the job's current
 * state. Up to three transition buttons call handleTransition, which either hands off to the
 * additional-fields form or confirms in a dialog and submits a job-log entry, then rebinds.
 * onCreate must run first, since it sets featureId, localiser, jobStore, permissions and
 * syncRepository; EventBus posts arriving between onViewCreated and onDestroyView rebind the shown
 * job.
 */
package io.aida.plato.activities.workforce

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import io.aida.plato.CurrentUser
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.Job
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobField
import io.aida.plato.models.JobFieldList
import io.aida.plato.models.Note
import io.aida.plato.models.StateTransition
import io.aida.plato.models.UserItemEvent
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.JobCallRepository
import io.aida.plato.repository2.JobLogRepository
import io.aida.plato.repository2.JobRepository
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Locale

/**
 * Worker-facing job screen built on LoadingRetryFragment, which supplies the loading and retry
 * overlays, the themer, level, featureId and the lifecycle hooks overridden below.
 */
class WorkerJobFragment : LoadingRetryFragment() {
    private lateinit var cardView: View
    private lateinit var titleText: TextView
    private lateinit var jobStateText: TextView
    private lateinit var addressText: TextView
    /**
     * The job being shown. It is set in onCreate from arguments, by loadData, after a transition,
     * or from an EventBus post; callers check isInitialized where it may still be unset.
     */
    private lateinit var job: Job
    /**
     * Set in onCreate only when no "item" JSON was passed; loadData dereferences it with !!, so it
     * must be non-null whenever loadData runs.
     */
    private var itemId4: String? = null
    private lateinit var customerCard: View
    private lateinit var contactNameText: TextView
    private lateinit var customerImage: ImageView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView
    private lateinit var additionalFieldsContainer: View
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var customerContainer: View
    private lateinit var scheduledTimeCard: View
    private lateinit var scheduledTimeText: TextView
    private lateinit var scheduledTimeIcon: ImageView
    private lateinit var amountContainer: View
    private lateinit var amountCard: View
    private lateinit var amountLabel: TextView
    private lateinit var amountText: TextView
    private lateinit var signatureContainer: View
    private lateinit var signatureCard: View
    private lateinit var signatureLabel: TextView
    private lateinit var signatureImage: ImageView
    private lateinit var notesContainer: View
    private lateinit var notesCard: View
    private lateinit var notesLabel: TextView
    private lateinit var notesText: TextView
    private lateinit var notesIcon: ImageView
    private lateinit var action1Button: Button
    private lateinit var action2Button: Button
    private lateinit var action3Button: Button
    /**
     * Source of the feature's JobConfig rules, read on every bind to decide which cards and fields
     * the current job state shows.
     */
    private lateinit var jobStore: JobsFeature
    private lateinit var containerView: View
    private lateinit var jobIdLabel: TextView
    private lateinit var jobIdText: TextView
    private lateinit var workerMessageText: TextView
    private lateinit var workerMessageCard: View
    private lateinit var workerMessageLabel: TextView
    private lateinit var workerMessageContainer: View
    /**
     * Feature settings built from the organisation's feature config; they decide whether
     * transitions are applied offline and whether scheduled times include the clock time.
     */
    private lateinit var permissions: JobsConfig
    /**
     * Job-log repository used to save or submit transition entries; it is created with true as its
     * last argument, while bindJobDetails reads logs through one created with false.
     */
    private lateinit var syncRepository: JobLogRepository


    override fun getLayoutResId(): Int {
        return R.layout.worker_job
    }

    /**
     * Reads the feature's rules through a fresh JobsFeature. If the transition has queued fields,
     * is an end transition of the default fields, or has field groups, it goes to the edit form.
     * Otherwise it asks for confirmation here.
     */
    private fun handleTransition(transition: StateTransition) {
        val jobsFeature = JobsFeature(requireActivity(), featureId!!, level)
        val jobRules = jobsFeature.getFromRepository()

        // Transitions that need extra input are completed in a separate form
        if (jobRules.additionalJobFields.hasQueuedTransition(transition) ||
            jobRules.defaultJobFields.hasEndTransition(transition) ||
            jobRules.hasGroupsFor(transition)
        ) {
            // The form receives the serialized job and transition. The host activity is then
            // finished, so this screen is not kept behind the form.
            val intent = Intent(activity, EditAdditionalJobFieldsActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.setLevel(level)
            intentBuilder.putString("feature_id", featureId)
            intentBuilder.putString("job", job.toString())
            intentBuilder.putString("job_transition", transition.toString())
            intentBuilder.commit()


            requireActivity().startActivity(intent)
            requireActivity().finish()
        } else {
            // The dialog message falls back to the confirm label followed by the transition title.
            // For example, if the label is "Confirm" and the title is "Start", the message is
            // "Confirm Start".
            var title = transition.workerNotice
            if (StringUtils.isEmpty(title)) {
                title = "${localiser!!.getString("job_form.labels.confirm")} ${transition.title}"
            }
            val builder = AlertDialog.Builder(
                requireActivity()
            )

            builder.setMessage(title)
            builder.setTitle(localiser!!.getString("job_form.labels.confirm"))
            builder.setPositiveButton(
                localiser!!.getString("job_form.labels.submit"),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // The payload is the job JSON with its additional_fields replaced by
                        // job.additionalFields, wrapped as {"job": ..., "job_transition": ...,
                        // "item_id": job.id}.
                        val jobObject = JsonParser.parseObject(job.toString())
                        JsonParser.putJsonField(
                            jobObject,
                            "additional_fields",
                            job.additionalFields
                        )

                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.putObject("job", jobObject)
                        val transitionJson = JsonParser.parseObject(transition.toString())
                        jsonBuilder.putObject("job_transition", transitionJson)
                        jsonBuilder.putValue("item_id", job.id)
                        val joString = jsonBuilder.build()

                        // Offline mode saves the log entry and rebinds at once without waiting for
                        // the callback. job is reset to jobObject, which still holds the
                        // pre-transition state, but bindJobDetails then replaces it with any job
                        // found in the local job log for this id.
                        if (permissions.offlineTransitions()) {
                            // Apply locally right away; the log is synced in the background
                            syncRepository.saveItem(Note(joString),
                                object : LoadCallback<String>() {
                                    override fun onFailure(errors: MutableList<String>?) {
                                        ToastUtils.showWarningToast(
                                            activity,
                                            "${transition.title} Failed to Sync, It is saved locally!"
                                        )

                                    }

                                    override fun onSuccess(data: String) {
                                        ToastUtils.showErrorToast(
                                            activity,
                                            "${transition.title} Successful!"
                                        )

                                    }
                                })
                            job = Job(jobObject)
                            bindJobDetails()
                        } else {
                            // Online mode changes nothing on screen until the submit succeeds. The
                            // server's response JSON then becomes the new job and the view is
                            // rebound.
                            syncRepository.submitItem(Note(joString),
                                object : LoadCallback<String>() {
                                    override fun onFailure(errors: MutableList<String>?) {
                                        ToastUtils.showWarningToast(
                                            activity,
                                            "${transition.title} Failed to Sync, It is saved locally!"
                                        )

                                    }

                                    override fun onSuccess(data: String) {

                                        job = Job(JsonParser.parseObject(data))
                                        bindJobDetails()

                                        ToastUtils.showErrorToast(
                                            activity,
                                            "${transition.title} Successful!"
                                        )
                                    }
                                })
                        }


                    }
                })
            // The cancel button uses the shared no-op listener; the AlertDialog dismisses itself
            // when either button is pressed.
            builder.setNegativeButton(
                localiser!!.getString("global.labels.cancel"),
                CancelClickListener.instance
            )

            val alert = builder.create()
            alert.show()
        }

    }

    /**
     * Fills one inflated job_additional_field row. field is the index into additionalFields, and
     * additionalField is the job's stored raw value for that field. An empty value hides the whole
     * row, so the "no data" text written there is not visible.
     */
    private fun bindAdditionalField(
        additionalFields: JobFieldList,
        field: Int,
        view: View,
        additionalField: String
    ) {
        val jobField = additionalFields.get(field) as JobField
        val card = view.findViewById<View>(R.id.card)
        val text = view.findViewById<View>(R.id.text) as TextView
        val image = view.findViewById<ImageView>(R.id.image)
        val label = view.findViewById<View>(R.id.label) as TextView

        themer.styleCardAll(card, listOf(label, text), ArrayList<View>())
        label.setText(jobField.name)

        if (StringUtils.isEmpty(additionalField)) {
            view.visibility = GONE
            text.text = localiser!!.getString("job.labels.no_data")
            image.visibility = GONE
        } else {
            view.visibility = View.VISIBLE
            // The raw stored value is turned into display text, or into an image address for the
            // two image-like data types checked next.
            val resolved = jobField.resolveValue(additionalField)
            // Fields whose data type matches isDataType9 or isDataType10 load the resolved value
            // as an image with Picasso. Tapping the image opens ShowImageModalActivity with that
            // value as "url"; the click handler captures resolved, so it keeps the value from this
            // bind.
            if (jobField.isDataType9 || jobField.isDataType10) {
                text.visibility = GONE
                image.visibility = View.VISIBLE
                Picasso.get().load(resolved).into(image)
                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent(activity, ShowImageModalActivity::class.java)
                        val intentBuilder = IntentBuilder(intent)
                        intentBuilder.setLevel(level)
                        intentBuilder.putString("url", resolved)
                        intentBuilder.commit()

                        requireActivity().startActivity(intent)
                    }
                })
            } else {
                text.visibility = View.VISIBLE
                image.visibility = GONE
                text.text = resolved
            }
        }

    }

    /**
     * Renders the whole job. The order matters: first the job is refreshed from the local log,
     * then the per-state rules are read, and then each card, the action buttons and the additional
     * fields are shown or hidden. It is safe to call repeatedly, because every branch sets
     * visibility both ways and the dynamic rows are cleared before they are rebuilt.
     */
    private fun bindJobDetails() {

        // A locally saved job log holds the most recent state of the job
        if (permissions.offlineTransitions()) {
            // Each log entry that carries a job overwrites job in turn, so the last such entry
            // returned wins. With two entries that both have a job, the second one's job is shown.
            val repo = JobLogRepository(requireActivity(), featureId!!, level, false)
            repo.getItemById(job.id).forEach {
                if (it != null) {
                    if (it.hasJob()) {
                        job = it.job
                    }
                }
            }
        }

        titleText.visibility =
            if (StringUtils.isEmpty(job.description)) GONE else View.VISIBLE
        titleText.text = job.description
        jobIdText.text = job.displayId
        jobIdLabel.text = localiser!!.getString("job.labels.job_id")


        // All the show/hide flags below come from the rules for job.jobState. A job in a state
        // without a flag therefore hides that card even when it has data for it.
        val jobRules = jobStore.getFromRepository() as JobConfig

        val additionalJobFields = jobRules.additionalJobFields

        val queuedFields = additionalJobFields.getQueuedJobs(job.jobState)

        val fieldGroups = jobRules.additionalJobFieldGroups.filterBySecondaryState(job.jobState)

        val fields = jobRules.defaultJobFields.groupItems

        val showCustomerEmail = fields.hasCustomerEmail(job.jobState)
        val showCustomerName = fields.hasCustomerName(job.jobState)
        val showAmount = fields.hasAmount(job.jobState)
        val showNotes = fields.isStateEnabled(job.jobState)
        val showAddress = fields.hasCustomerLocation(job.jobState)
        val showCustomerPhone = fields.hasCustomerPhone(job.jobState)
        val showCustomerSignature = fields.hasVisibleField(job.jobState)
        val workerMessage = job.jobState.workerMessage

        workerMessageContainer.visibility =
            if (StringUtils.isEmpty(workerMessage)) GONE else View.VISIBLE
        workerMessageLabel.text = localiser!!.getString("job.labels.worker_message")

        // When the message is empty, the container is hidden and the old text is left in place.
        if (StringUtils.isNotEmpty(workerMessage)) {
            workerMessageText.text = workerMessage
        }


        // The customer card is hidden only when name, email and phone are all disallowed.
        // Otherwise the name falls back to the generic customer label. For example, with only
        // showCustomerPhone true, the card shows that label and the phone icon.
        if (!showCustomerEmail && !showCustomerName && !showCustomerPhone) {
            customerContainer.visibility = GONE
        } else {
            customerContainer.visibility = View.VISIBLE
            val custName = if (!StringUtils.isEmpty(job.customerName) && showCustomerName) {
                job.customerName
            } else {
                localiser!!.getString("job.labels.customer")
            }
            contactNameText.text = custName

            if (!StringUtils.isEmpty(job.customerEmail) && showCustomerEmail) {
                emailIcon.visibility = View.VISIBLE
            } else {
                emailIcon.visibility = GONE
            }

            if (!StringUtils.isEmpty(job.customerPhone) && showCustomerPhone) {
                phoneIcon.visibility = View.VISIBLE
            } else {
                phoneIcon.visibility = GONE
            }

        }

        // Shown only when an amount exists and the state allows it; bindJobDetails sets the label
        // with the "job.labels.amount" key, replacing the text refresh set.
        if (job.getAmount() != null && showAmount) {
            amountContainer.visibility = View.VISIBLE
            amountLabel.text = localiser!!.getString("job.labels.amount")
            amountText.text = job.formattedAmount
        } else {
            amountContainer.visibility = GONE
        }


        if (!StringUtils.isEmpty(job.customerSignatureUrl) && showCustomerSignature) {
            signatureContainer.visibility = View.VISIBLE
            signatureLabel.text = localiser!!.getString("job.labels.customer_signature")
            Picasso.get().load(job.customerSignatureUrl).into(signatureImage)
        } else {
            signatureContainer.visibility = GONE
        }


        // Notes are shown whenever the state enables them, even if job.notes is empty. This keeps
        // the notes card reachable, and initData opens the notes editor from it.
        if (!showNotes) {
            notesContainer.visibility = GONE
        } else {
            notesContainer.visibility = View.VISIBLE
            notesLabel.text = localiser!!.getString("jobs.labels.notes")
            notesText.text = job.notes
        }


        // The address card displays job.locationId as its text.
        if (!StringUtils.isEmpty(job.locationId) && showAddress) {
            addressCard.visibility = View.VISIBLE
            addressText.text = job.locationId
        } else {
            addressCard.visibility = GONE
        }


        // Locale.ENGLISH fixes month names and AM/PM whatever the device locale. With time shown,
        // a job at 15:07 on 5 March reads "Mar 5, 3:07 PM"; without it, "Mar 5".
        val dateFormatter = if (permissions.showTime()) {
            org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
        } else {
            org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH)
        }
        scheduledTimeText.text = dateFormatter.format((job.scheduledTime))
        jobStateText.text = job.jobState.title


        // All three buttons are hidden first so that a rebind with fewer transitions leaves no
        // stale buttons. Only the first three transitions get a button. With four transitions, the
        // fourth has no button.
        action1Button.visibility = GONE
        action2Button.visibility = GONE
        action3Button.visibility = GONE

        val currentUser = userService.currentUser
        val transitions = job.getWorkerItems(currentUser)
        for (x in 0 until transitions.size) {
            val transition = transitions[x] as StateTransition
            if (x == 0) {
                action1Button.visibility = View.VISIBLE
                action1Button.text = transition.title
                // Each listener captures its own transition, so a later rebind replaces the
                // listener along with the title.
                action1Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        handleTransition(transition)
                    }
                })
            }

            if (x == 1) {
                action2Button.visibility = View.VISIBLE
                action2Button.text = transition.title
                action2Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        handleTransition(transition)
                    }
                })
            }

            if (x == 2) {
                action3Button.visibility = View.VISIBLE
                action3Button.text = transition.title
                action3Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        handleTransition(transition)
                    }
                })
            }
        }

        // The section is hidden only when the state has neither queued fields nor field groups.
        // Otherwise fieldsContainer is emptied before rows are added, which stops repeated binds
        // from stacking duplicate rows.
        if (queuedFields.size == 0 && fieldGroups.size == 0) {
            additionalFieldsContainer.visibility = GONE
        } else {
            fieldsContainer.removeAllViews()
            additionalFieldsContainer.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(activity)

            for (x in 0 until queuedFields.size) {
                // Rows are inflated without a parent and attached before binding, so
                // bindAdditionalField can hide the attached row when its value is empty.
                val v = inflater.inflate(R.layout.job_additional_field, null, false)
                val field = queuedFields.get(x)

                val additionalField = job.getAdditionalField(field.id)
                fieldsContainer.addView(v)
                bindAdditionalField(queuedFields, x, v, additionalField)
            }

            // Each group adds a header row with its star, filled count and expand icon hidden. The
            // group's fields that getFieldsNotInState returns for the current state are then
            // listed directly beneath it, always expanded.
            fieldGroups.forEach { fieldGroup ->
                val v2 = inflater.inflate(R.layout.user_field_group, null, false)
                val groupName = v2.findViewById<View>(R.id.group_name) as TextView
                val groupFilled = v2.findViewById<View>(R.id.group_filled) as TextView
                val star = v2.findViewById<View>(R.id.star) as TextView
                val expandIcon = v2.findViewById<View>(R.id.exapand_collapse_icon) as ImageView
                star.visibility = GONE
                groupFilled.visibility = GONE
                expandIcon.visibility = GONE
                groupName.setTextColor(themer.subtitleColor)
                groupName.text = fieldGroup.name
                fieldsContainer.addView(v2)
                val jobFields2 = fieldGroup.getFieldsNotInState(job.jobState)
                for (x in 0 until jobFields2.size) {
                    val v = inflater.inflate(R.layout.job_additional_field, null, false)
                    val field = jobFields2.get(x)

                    val additionalField = job.getAdditionalField(field.id)
                    fieldsContainer.addView(v)
                    bindAdditionalField(jobFields2, x, v, additionalField)
                }


            }


        }

    }

    /**
     * A job passed in the arguments, or already loaded, is bound straight away; otherwise it is
     * fetched, and loadData manages its own overlays.
     */
    override fun initViews2() {
        if (::job.isInitialized) {
            bindJobDetails()
        } else {
            loadData(true)
        }
        fadeOutProgress()
    }

    /**
     * Hides the content and shows the spinner while the job is fetched by itemId4. On failure, a
     * toast appears and the retry overlay replaces the spinner.
     */
    override fun loadData(force: Boolean) {
        containerView.visibility = GONE
        retryOverlay.visibility = GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()

        val repository = JobRepository(requireActivity(), featureId!!, level)
        repository.getJob(itemId4!!, object : LoadCallback<Job>() {
            override fun onFailure(errors: MutableList<String>?) {
                ToastUtils.showInfoToast(
                    activity,
                    localiser!!.getString("session.message.error")
                )
                loadingOverlay.visibility = GONE
                retryOverlay.visibility = View.VISIBLE
            }

            // A result arriving after the view is gone is dropped, because binding needs the views
            // found in initViews.
            override fun onSuccess(item: Job) {
                if (isViewReady()) {
                    job = item
                    bindJobDetails()
                    loadingOverlay.visibility = GONE
                    containerView.visibility = View.VISIBLE
                }

            }
        })
    }

    /**
     * The click handlers read job when they are clicked, not when they are set, so they always act
     * on the most recently bound job.
     */
    override fun initData() {
        phoneIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any exception while logging the call or starting the dialer is logged and
                // swallowed, so a tap never crashes the screen.
                try {
                    if (job.customerPhone != null) {
                        if (!job.customerPhone.isEmpty()) {

                            // Record the call before opening the dialer
                            val repository = JobCallRepository(requireActivity(), featureId!!, level)
                            // A UserItemEvent with user_id and item_id is saved and synced before
                            // the dialer opens. ACTION_DIAL only pre-fills the number, so no call
                            // permission is needed.
                            val json = JsonBuilder()
                            val currentUser = CurrentUser
                            json.putValue(
                                "user_id",
                                currentUser.getUserId(requireActivity(), level)
                            )
                            json.putValue("item_id", job.id)

                            repository.saveAndSync(UserItemEvent(json.build()))

                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:${job.customerPhone}")
                            startActivity(intent)
                        }
                    }

                } catch (e: Exception) {
                    Log.e("ExhibitorFragment", "Call Swahaa!", e)

                }
            }

        })

        emailIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (job.customerEmail != null) {
                        if (job.customerEmail.isNotEmpty()) {
                            // Opens a chooser for a send intent with the customer's address in
                            // EXTRA_EMAIL; failures are logged and ignored as with the phone icon.
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "plain/text"
                            val intentBuilder = IntentBuilder(intent)
                            val recipients: Array<String> = arrayOf(job.customerEmail)
                            intentBuilder.putStringArray(Intent.EXTRA_EMAIL, recipients)
                            intentBuilder.commit()

                            startActivity(Intent.createChooser(intent, "Send Email"))
                        }
                    }
                } catch (e: Exception) {
                    Log.e("ExhibitorFragment", "Email Swahaa!", e)

                }
            }
        })

        notesCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The notes modal receives the current job serialized as "item", along with the
                // feature id and level.
                val intent = Intent(activity, JobNotesModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.setLevel(level)
                intentBuilder.putString("feature_id", featureId)
                intentBuilder.putString("item", job.toString())
                intentBuilder.commit()

                startActivity(intent)
            }

        })


    }





    /**
     * Looks up every view field from the inflated layout. It must run before refresh,
     * bindJobDetails or initData, since all of them use these lateinit fields.
     */
    override fun initViews() {
        containerView =
            requireView().findViewById(R.id.container)
        cardView =
            requireView().findViewById(R.id.card)
        titleText =
            requireView().findViewById<View>(R.id.title) as TextView

        jobStateText =
            requireView().findViewById<View>(R.id.job_state) as TextView
        jobIdLabel =
            requireView().findViewById<View>(R.id.job_id_label) as TextView
        jobIdText =
            requireView().findViewById<View>(R.id.job_id) as TextView
        customerCard =
            requireView().findViewById(R.id.customer_card)
        customerImage =
            requireView().findViewById<View>(R.id.image) as ImageView
        contactNameText =
            requireView().findViewById<View>(R.id.name) as TextView
        phoneIcon =
            requireView().findViewById<View>(R.id.phone_icon) as ImageView
        emailIcon =
            requireView().findViewById<View>(R.id.email_icon) as ImageView
        scheduledTimeCard =
            requireView().findViewById(R.id.scheduled_time_card)
        scheduledTimeText =
            requireView().findViewById<View>(R.id.scheduled_time) as TextView
        scheduledTimeIcon =
            requireView().findViewById<View>(R.id.scheduled_time_icon) as ImageView

        amountContainer =
            requireView().findViewById(R.id.amount_container)
        amountCard =
            requireView().findViewById(R.id.amount_card)
        amountText =
            requireView().findViewById<View>(R.id.amount) as TextView
        amountLabel =
            requireView().findViewById<View>(R.id.amount_label) as TextView

        signatureContainer =
            requireView().findViewById(R.id.signature_container)
        signatureCard =
            requireView().findViewById(R.id.signature_card)
        signatureImage =
            requireView().findViewById<View>(R.id.signature) as ImageView
        signatureLabel =
            requireView().findViewById<View>(R.id.signature_label) as TextView

        notesContainer =
            requireView().findViewById(R.id.notes_container)
        notesCard =
            requireView().findViewById(R.id.notes_card)
        notesText =
            requireView().findViewById<View>(R.id.notes) as TextView
        notesLabel =
            requireView().findViewById<View>(R.id.notes_label) as TextView
        notesIcon =
            requireView().findViewById<View>(R.id.notes_icon) as ImageView

        addressText =
            requireView().findViewById<View>(R.id.address) as TextView
        addressCard =
            requireView().findViewById(R.id.address_card)
        addressLabel =
            requireView().findViewById<View>(R.id.address_label) as TextView


        workerMessageContainer =
            requireView().findViewById(R.id.worker_message_container)
        workerMessageText =
            requireView().findViewById<View>(R.id.worker_message) as TextView
        workerMessageCard =
            requireView().findViewById(R.id.worker_message_card)
        workerMessageLabel =
            requireView().findViewById<View>(R.id.worker_message_label) as TextView

        additionalFieldsContainer =
            requireView().findViewById(R.id.additional_fields_container)
        customerContainer =
            requireView().findViewById(R.id.customer_container)
        fieldsContainer =
            requireView().findViewById<View>(R.id.fields_container) as LinearLayout

        action1Button =
            requireView().findViewById<View>(R.id.act1) as Button
        action2Button =
            requireView().findViewById<View>(R.id.act2) as Button
        action3Button =
            requireView().findViewById<View>(R.id.act3) as Button



    }

    override fun onContentShown() {

    }

    /**
     * Applies theme styling to every card and tints the icons with the accent color. Buttons one
     * and three get the plain style and button two the group style. Label texts set here may be
     * overwritten later by bindJobDetails.
     */
    override fun refresh() {
        themer.styleCardAll(cardView, listOf(titleText, jobIdText, jobIdLabel), ArrayList<View>())
        themer.styleOutlinedTextDark(jobStateText)
        jobIdLabel.alpha = 0.5f

        themer.styleCardAll(workerMessageCard, listOf(workerMessageText, workerMessageLabel), ArrayList<View>())
        themer.styleCardAll(addressCard, listOf(addressText, addressLabel), ArrayList<View>())
        themer.styleCardAll(customerCard, listOf(contactNameText), ArrayList<View>())
        themer.styleCardAll(scheduledTimeCard, listOf(scheduledTimeText), ArrayList<View>())
        themer.styleCardAll(amountCard, listOf(amountText, amountLabel), ArrayList<View>())
        themer.styleCardAll(signatureCard, listOf(signatureLabel), ArrayList<View>())
        themer.styleCardAll(notesCard, listOf(notesText, notesLabel), ArrayList<View>())

        phoneIcon.setImageBitmap(
            ImageUtils.createIconBitmap(
                requireActivity(),
                R.drawable.phone_black_filled,
                themer.accentColor
            )
        )
        emailIcon.setImageBitmap(
            ImageUtils.createIconBitmap(
                requireActivity(),
                R.drawable.email_black_filled,
                themer.accentColor
            )
        )
        scheduledTimeIcon.setImageBitmap(
            ImageUtils.createIconBitmap(
                requireActivity(),
                R.drawable.clock_selected,
                themer.accentColor
            )
        )
        notesIcon.setImageBitmap(
            ImageUtils.createIconBitmap(
                requireActivity(),
                R.drawable.edit,
                themer.accentColor
            )
        )

        themer.styleButtonsPlain(listOf(action1Button, action3Button))
        themer.styleButtonGroup(listOf(action2Button))
        amountLabel.text = localiser!!.getString("jobs.labels.amount")
        notesLabel.text = localiser!!.getString("jobs.labels.notes")
        addressLabel.text = localiser!!.getString("global.labels.address")
        signatureLabel.text = localiser!!.getString("job.labels.customer_signature")

    }

    /**
     * Reads the arguments and builds the per-feature helpers. arguments, "feature_id" and the
     * organisation's matching feature must all exist, or the !! operators throw. A non-empty
     * "item" takes precedence over "item_id". The localiser is created here because the dialogs,
     * toasts and labels all depend on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val jobString = args.getString("item")
        if (StringUtils.isNotEmpty(jobString)) {
            val jobObject = JsonParser.parseObject(jobString!!)
            job = Job(jobObject)
        } else {
            itemId4 = args.getString("item_id")
        }
        featureId = args.getString("feature_id")!!

        localiser = LocalizedStringProvider(requireActivity(), level)

        val repository = OrganisationRepository(requireActivity(), level)
        val currentOrg = repository.currentOrganisation
        val feature = currentOrg.getFeature(featureId!!)
        jobStore = JobsFeature(requireActivity(), featureId!!, level)
        permissions = JobsConfig(feature!!.featureConfig)
        syncRepository = JobLogRepository(requireActivity(), featureId!!, level, true)

    }

    /**
     * Unregistering here matches the registration in onViewCreated, so events stop before the
     * views they would bind are destroyed.
     */
    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handler picked up by greenrobot EventBus through the onEvent name. It reacts only to job
     * posts whose id matches the job shown, and ignores everything until a job is set.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Job.COMPANION.key) {
            val job = Job(JsonParser.parseObject(event.data))
            if (this::job.isInitialized && job.id == this.job.id) {
                this.job = job
                bindJobDetails()
            }
        }
    }

    /**
     * Stateless no-op listener shared through a single instance for every cancel button.
     */
    private class CancelClickListener private constructor() : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {

        }

        companion object {
            val instance = CancelClickListener()
        }
    }

    /**
     * Registration is tied to the view lifecycle, so onEvent only runs while views exist to
     * rebind.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

}
