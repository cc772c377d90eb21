/*
 * Lets a worker enter a target value for each subordinate, one target field at a time, and save
 * each field before moving on. onCreate reads the arguments and builds the two services.
 * initViews2 starts a chained load of the job configuration, the worker's period record and the
 * subordinates. That load must set jobConfiguration, subordinates and currentJobTargetField before
 * refreshView binds anything. Edits live in fieldTargetsMap, which is seeded lazily per field.
 * Next sends the current field's map to createJobTargets and then advances, or finishes the
 * activity on the last field. Previous steps back without saving, and the saving flag blocks
 * repeated Next clicks while a save is in flight.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import agency.tango.android.avatarview.views.AvatarView
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.cards.CardElement
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobTransitionStats
import io.aida.plato.models.PeriodRecord
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.organization.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.JobTargetFeature
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser

class WorkerTargetFocusFragment : StarterFragment() {

    /**
     * Passed with level to both services built in onCreate.
     */
    private lateinit var featureId: String
    private lateinit var jobTargetsService: JobTargetFeature
    private lateinit var jobConfigurationService: JobsFeature
    // field id -> (subordinate user id -> entered target value)
    private var fieldTargetsMap: java.util.HashMap<String, java.util.HashMap<String, String>> =
        java.util.HashMap()
    /**
     * Period key sent with every targets, subordinates and save request; periodLabel is only
     * displayed.
     */
    private lateinit var period: String
    private lateinit var periodLabel: String
    /**
     * Set by JobConfigCallback; the order of its jobTargetFields defines the order of steps that
     * Next and Previous walk through.
     */
    private lateinit var jobConfiguration: JobConfig
    /**
     * The field being edited. Its index in jobTargetFields drives the navigation labels, and
     * reading it before the load sets it throws UninitializedPropertyAccessException.
     */
    private lateinit var currentJobTargetField: JobTransitionStats
    private lateinit var worker: User
    private lateinit var subordinates: UserList
    /**
     * The worker's own record from getTargets; the callback may deliver null, and the value is
     * passed as is to applyConfiguration.
     */
    private var targetsAndAchievements: PeriodRecord? = null
    /**
     * True from a Next click until its save callback returns; while it is true, further Next
     * clicks are ignored.
     */
    private var saving: Boolean = false

    private val avatarLoader = AvatarLoader()


    /**
     * Seeds the map entry for the current field from each subordinate's existing values, run
     * through applyConfiguration and matched by fieldId. For example, if subordinate a has value V
     * for field f1 and b has no entry for it, the map becomes f1 -> {a: V, b: ""}.
     */
    private fun createFieldTargetsStructure() {

        // Runs only the first time a field is shown. Revisiting it through Previous or Next keeps
        // what was typed, and subordinates sharing an id collapse to one entry.
        if (fieldTargetsMap[currentJobTargetField.fieldId] == null) {
            this.fieldTargetsMap[currentJobTargetField.fieldId] = HashMap()

            for (subordinate in subordinates) {
                this.fieldTargetsMap[currentJobTargetField.fieldId]!![subordinate.id] =
                    jobConfiguration.jobTargetFields.applyConfiguration(
                        subordinate.targetsAndAchievements,
                        jobConfiguration
                    ).firstOrNull { it.fieldId == currentJobTargetField.fieldId }?.formattedPrimaryValueDecimal
                        ?: ""
            }
        }
    }

    /**
     * Besides binding the labels, this guarantees the map entry exists. setupSubordinatesList and
     * the text watcher dereference it with !!, so this must run before them.
     */
    private fun bindTargetTexts() {
        this.requireView().findViewById<TextView>(R.id.worker_target_name).text =
            currentJobTargetField.fieldName

        this.requireView().findViewById<TextView>(R.id.worker_target_description).text =
            currentJobTargetField.fieldName
        createFieldTargetsStructure()
    }

    private fun loadJobConfiguration() {
        val user = userService.getCurrentUser()
        // Without a signed-in user the screen closes before any request is made.
        if (user != null) {
            // Requests use the worker shown, who is the signed-in user unless one is passed.
            jobConfigurationService.loadAsync(JobConfigCallback(worker, this,  this))
        } else {
            this.activity?.finish()
        }
    }

    private inner class JobConfigCallback(
        private val user: User,
        fragment: Fragment, private val owner: WorkerTargetFocusFragment
    ) : FragmentCallback<JobConfig>(fragment) {
        /**
         * Chained loads: job configuration, then the worker's targets, then their
         * subordinates. The view is bound only after all three succeed. Any failure shows an error
         * and closes the screen.
         */
        override fun onResult(success: Boolean, data: JobConfig) {
            if (success) {
                owner.jobConfiguration = data
                // Second step of the chain: the worker's targets for the period, fetched only
                // after the configuration is stored on owner.
                owner.jobTargetsService.getTargets(
                    owner.period,
                    user,
                    object : LoadCallback<PeriodRecord>() {
                        override fun onSuccess(result: PeriodRecord?) {
                            owner.targetsAndAchievements = result
                            // Third step: the subordinates of the same worker for the same period.
                            owner.jobTargetsService.getSubordinates(
                                owner.period,
                                user,
                                object : LoadCallback<UserList>() {
                                    override fun onSuccess(data: UserList) {
                                        owner.subordinates = data
                                        // With no target fields there is nothing to edit, so the
                                        // screen closes and refreshView is never reached.
                                        if (owner.jobConfiguration.jobTargetFields.isNotEmpty()) {
                                            owner.currentJobTargetField =
                                                owner.jobConfiguration.jobTargetFields.first()
                                        } else {
                                            ToastUtils.showInfoToast(
                                                owner.activity,
                                                "No target fields"
                                            )
                                            owner.activity?.finish()
                                            return
                                        }
                                        // Safe to bind only here, because currentJobTargetField
                                        // has just been assigned and jobConfiguration and
                                        // subordinates were stored earlier in the chain.
                                        owner.refreshView()
                                        owner.fadeOutProgress()
                                    }

                                    override fun onFailure(errors: MutableList<String>?) {
                                        owner.onLoadFailed()
                                    }
                                })
                        }

                        override fun onFailure(errors: MutableList<String>?) {
                            owner.onLoadFailed()
                        }
                    })
            } else {
                owner.onLoadFailed()
            }
        }
    }

    /**
     * Shared by all three failure points of the load chain: toast, hide progress, close the
     * screen.
     */
    private fun onLoadFailed() {
        ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
        fadeOutProgress()
        activity?.finish()
    }

    private fun bindWorkerProfile() {
        this.avatarLoader.loadImage(
            requireView().findViewById<AvatarView>(R.id.worker_profile_image),
            worker.photoUrl, worker.firstName
        )
        this.requireView().findViewById<TextView>(R.id.worker_profile_name).text = worker.fullName

        // The worker's own value for the current field comes from their period record;
        // findByFieldId returns null when that record has no match, which shows "N/A".
        val target = jobConfiguration.jobTargetFields.applyConfiguration(
            this.targetsAndAchievements,
            jobConfiguration
        ).findByFieldId(currentJobTargetField.fieldId)

        if (target != null) {
            this.requireView().findViewById<TextView>(R.id.worker_target_value).text =
                target.formattedPrimaryValue
        } else {
            this.requireView().findViewById<TextView>(R.id.worker_target_value).text = "N/A"
        }
    }

    private fun bindPeriodLabel() {
        this.requireView().findViewById<TextView>(R.id.period_label).text = periodLabel
    }

    /**
     * Called after the load, after a Previous step, after a successful Next that advances, and
     * after a failed save. The order matters: bindTargetTexts seeds the map before the list reads
     * it, and updateNavigation runs last to reset the button labels.
     */
    private fun refreshView() {
        bindPeriodLabel()
        bindTargetTexts()
        bindWorkerProfile()
        this.setupSubordinatesList();
        updateNavigation()
    }

    /**
     * Resets both buttons to their defaults, then overrides them by position. With three fields,
     * index 0 dims Previous, index 1 keeps the defaults and index 2 shows "Finish". With a single
     * field, Previous is dimmed and the label reads "Finish".
     */
    private fun updateNavigation() {
        val index = jobConfiguration.jobTargetFields.indexOf(currentJobTargetField)

        this.requireView().findViewById<RelativeLayout>(R.id.previous_container).alpha = 1f
        this.requireView().findViewById<TextView>(R.id.finish).text = "Next"

        // An index of -1 means the current field is not in the list. If the list is empty, size -
        // 1 is also -1, so the last check replaces "-" with "Finish".
        if (index == -1) {
            this.requireView().findViewById<RelativeLayout>(R.id.previous_container).alpha = 0.5f
            this.requireView().findViewById<TextView>(R.id.finish).text = "-"
        }
        if (index == 0) {
            this.requireView().findViewById<RelativeLayout>(R.id.previous_container).alpha = 0.5f
        }
        if (index == jobConfiguration.jobTargetFields.size - 1) {
            this.requireView().findViewById<TextView>(R.id.finish).text = "Finish"
        }
    }

    /**
     * Rebuilds the adapter on every refreshView, so each field change redraws all rows with that
     * field's stored values.
     */
    private fun setupSubordinatesList() {

        requireView().findViewById<RecyclerView>(R.id.subordinates_list).layoutManager =
            LinearLayoutManager(this.activity)

        // Both the source and the presenter use 0, the same view type whose recycled-view count is
        // set to zero below.
        val data = Source.fromList(this.subordinates, 0)
        Adapter.Builder(this)
            .addSource(data)
            .addPresenter(
                CardElement(
                    this.requireActivity(),
                    R.layout.workforce_subordinate_set_target_list_item,
                    0,
                    { holder: Presenter.Holder, _: Int ->
                        this.themer.styleCardAll(
                            holder.itemView.findViewById<ConstraintLayout>(R.id.subordinate_profile_container),
                            listOf(),
                            listOf(holder.itemView.findViewById<TextView>(R.id.subordinate_profile_name))
                        );

                        this.themer.styleBackgroundTexts(
                            listOf(
                                holder.itemView.findViewById<EditText>(R.id.subordinate_target_value)
                            )
                        )

                        // Each row's editor writes into the map as the user types. It reads
                        // currentJobTargetField at the time of typing, not at the time the
                        // listener was added.
                        holder.itemView.findViewById<EditText>(R.id.subordinate_target_value)
                            .addTextChangedListener(object : TextWatcher {

                                override fun afterTextChanged(s: Editable?) {

                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {

                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                    // The row's user is taken from the holder, where the binding
                                    // lambda stores it with holder.set("user").
                                    val worker = holder.get<Any?>("user") as User
                                    // The !! relies on createFieldTargetsStructure having created
                                    // the entry for the current field.
                                    fieldTargetsMap[currentJobTargetField.fieldId]!![worker.id] = s.toString()
                                }
                            });
                    },
                    { _: Page, _: Presenter.Holder, _: Element<User> ->

                    }) { _: View, holder: Presenter.Holder, user: User ->
                    holder.set("user", user);

                    // Lowercases the whole name and then capitalizes only its first character, so
                    // "JANE DOE" shows as "Jane doe".
                    holder.itemView.findViewById<TextView>(R.id.subordinate_profile_name).text =
                        user.fullName.toLowerCase().capitalize()

                    avatarLoader.loadImage(
                        holder.itemView.findViewById<AvatarView>(R.id.subordinate_profile_image),
                        user.photoUrl,
                        user.firstName
                    )



                    // Shows the stored value for this user, so entries survive a list rebuild. A
                    // user id missing from the map yields null, which leaves the field empty.
                    holder.itemView.findViewById<EditText>(R.id.subordinate_target_value).setText(
                        fieldTargetsMap.get(currentJobTargetField.fieldId)!!.get(user.id)
                    )
                }
            ).into(requireView().findViewById<RecyclerView>(R.id.subordinates_list))

        // A pool size of zero keeps no spare row views for reuse, so rows are not handed back out
        // by the pool with another user's editor state.
        requireView().findViewById<RecyclerView>(R.id.subordinates_list).recycledViewPool.setMaxRecycledViews(
            0,
            0
        );
    }


    override fun initViews2() {
        loadJobConfiguration()
    }

    override fun refresh(event: ComponentEvent?) {
        this.onContentShown();
    }

    /**
     * Wires the two navigation buttons. Next saves before moving, and Previous only moves.
     */
    override fun initData() {
        requireView().findViewById<RelativeLayout>(R.id.next_container)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Drops clicks while a save is running, so the same field is not submitted
                    // twice.
                    if (saving) return

                    ImageUtils.hideKeyboard(activity)

                    requireView().findViewById<RelativeLayout>(R.id.next_container).alpha = 0.5f
                    // This label stays until refreshView or updateNavigation rewrites it. On the
                    // last field the activity closes instead.
                    requireView().findViewById<TextView>(R.id.finish).text = "Saving ... "
                    saving = true;

                    // Sends every subordinate's entry for the current field, including seeded
                    // values nobody edited.
                    jobTargetsService.createJobTargets(
                        currentJobTargetField.fieldId,
                        fieldTargetsMap[currentJobTargetField.fieldId]!!,
                        period,
                        object : LoadCallback<Void>() {
                            override fun onSuccess(result: Void?) {
                                // The fragment's view is gone, so only the flag is cleared and no
                                // view is touched.
                                if (view == null) {
                                    saving = false
                                    return
                                }
                                requireView().findViewById<RelativeLayout>(R.id.next_container).alpha =
                                    1f
                                saving = false;
                                var index = jobConfiguration.jobTargetFields.indexOf(currentJobTargetField)

                                // A save on the last field ends the screen. Otherwise the next
                                // field is shown; for example, a save at index 1 of three moves to
                                // index 2, where the label becomes "Finish".
                                if (index == jobConfiguration.jobTargetFields.size - 1){
                                    activity?.finish();
                                } else if (index == -1 || index == jobConfiguration.jobTargetFields.size - 1){

                                } else {
                                    currentJobTargetField = jobConfiguration.jobTargetFields[index + 1]
                                    refreshView()
                                }
                            }

                            // Stays on the same field. refreshView puts back the "Next" or
                            // "Finish" label that "Saving ... " replaced, and the typed values
                            // remain in the map.
                            override fun onFailure(errors: MutableList<String>?) {
                                if (view == null) {
                                    saving = false
                                    return
                                }
                                ToastUtils.showInfoToast(
                                    activity,
                                    localiser.getString("global.message.error")
                                );

                                requireView().findViewById<RelativeLayout>(R.id.next_container).alpha =
                                    1f
                                saving = false
                                refreshView()
                            }

                        })

                }
            })

        // Moves back without saving; values typed for the field being left stay in fieldTargetsMap
        // and reappear when it is shown again.
        requireView().findViewById<RelativeLayout>(R.id.previous_container)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var index = jobConfiguration.jobTargetFields.indexOf(currentJobTargetField)

                    // The first field, or a field not found in the list, has no previous step, so
                    // the click does nothing.
                    if (index == -1 || index == 0){

                    } else {
                        currentJobTargetField = jobConfiguration.jobTargetFields[index - 1]
                        refreshView()
                    }
                }
            })


    }

    override fun initViews() {
        this.themer.styleGradientCard(requireView())
    }

    /**
     * Applies theme colours to the cards, buttons and arrow bitmaps, then hides the target
     * description text.
     */
    override fun refresh() {
        this.themer.styleCardWithText(
            this.requireView().findViewById(R.id.container),
            listOf(this.requireView().findViewById<TextView>(R.id.worker_subordinates_label)),
            listOf(this.requireView().findViewById<TextView>(R.id.period_label))
        )

        this.themer.styleCardAll(
            this.requireView().findViewById(R.id.worker_profile_container),
            listOf(this.requireView().findViewById<TextView>(R.id.worker_target_label)),
            listOf(
                this.requireView().findViewById<TextView>(R.id.worker_profile_name),
                this.requireView().findViewById<TextView>(R.id.worker_target_value)
            )
        )

        this.themer.styleCardAll(
            this.requireView().findViewById(R.id.worker_target_container),
            listOf(this.requireView().findViewById<TextView>(R.id.worker_target_description)),
            listOf(this.requireView().findViewById<TextView>(R.id.worker_target_name))
        )

        this.themer.applySecondaryBackground(
            this.requireView().findViewById<RelativeLayout>(R.id.previous_container)
        )

        this.themer.styleSecondaryWithText(
            this.requireView().findViewById<RelativeLayout>(R.id.next_container),
            listOf(this.requireView().findViewById<TextView>(R.id.finish)),
            listOf()
        )

        this.requireView().findViewById<ImageView>(R.id.next)
            .setImageBitmap(
                ImageUtils.createCircledBitmap(
                    this.requireActivity(),
                    R.drawable.circled_right,
                    themer.secondaryColor
                )
            )

        this.requireView().findViewById<ImageView>(R.id.previous)
            .setImageBitmap(
                ImageUtils.createCircledBitmap(
                    this.requireActivity(),
                    R.drawable.circled_left,
                    themer.secondaryColor
                )

            )

        this.requireView().findViewById<TextView>(R.id.worker_target_description).visibility = View.GONE
    }

    /**
     * The arguments feature_id, period and period_label are required; a missing one throws through
     * !!. The services are created here, before any load uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.apply {
            featureId = getString("feature_id")!!
            period = getString("period")!!
            periodLabel = getString("period_label")!!

            jobConfigurationService =
                JobsFeature(requireActivity(), featureId, level)
            jobTargetsService =
                JobTargetFeature(
                    requireActivity(),
                    featureId,
                    level
                )

            // An optional worker argument is parsed from JSON. Otherwise the signed-in user is
            // used, which must exist here or !! throws.
            worker = if (getString("worker") != null) {
                User(JsonParser.parseObject(getString("worker")!!))
            } else {
                userService.getCurrentUser()!!
            }
        }
    }


    override fun onContentShown() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.workforce_worker_set_targets
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
