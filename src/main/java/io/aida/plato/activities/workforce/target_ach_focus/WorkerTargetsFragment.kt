/*
 * Shows one worker's targets, achievements and incentives for a selected month, plus an overlay
 * that breaks one achievement down by job field. onCreate reads the feature id, the optional
 * worker JSON and the optional period from the arguments, and builds the three services.
 * initViews2 starts an asynchronous configuration load. Its callback fills the profile header,
 * builds the target card, the subordinate view and the incentives presenter, and then calls
 * refreshTargets so each of them loads the selected period. Picking a month replaces
 * selectedPeriod and repeats the whole configuration load, while refresh(event) only reloads data
 * on the presenters that already exist. showAchievementBreakdown is public, takes one field's
 * stats, and drives the overlay through a spinner and populateBreakdownList.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import widget.picker.month.dialog.MonthPicker
import widget.picker.month.dialog.MonthPickerDialog
import io.aida.plato.activities.workforce.target_ach_focus.incentives.MyIncentivesPresenter
import io.aida.plato.activities.workforce.target_ach_focus.incentives.SubordinatesTargetAchView
import io.aida.plato.activities.workforce.target_ach_focus.incentives.TargetAchievementCard
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.cards.CardElement
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobField
import io.aida.plato.models.JobTransitionStats
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.JobIncentiveSubmitter
import io.aida.plato.repository2.JobTargetFeature
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.util.DateUtils
import io.aida.plato.util.Display
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser
import io.sentry.Sentry
import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

class WorkerTargetsFragment: StarterFragment() {



    override fun getLayoutResId(): Int =
        R.layout.workforce_worker_target_ach

    /**
     * This is the person whose data is shown: the worker parsed from the "worker" argument, or the
     * signed-in user when that argument is absent.
     */
    private lateinit var worker: User
    /**
     * This comes from the required "feature_id" argument and is passed to every service and to the
     * set-targets screen.
     */
    private lateinit var featureId: String
    private lateinit var jobConfigurationService: JobsFeature

    private lateinit var jobTargetsService: JobTargetFeature
    private lateinit var jobIncentivesService: JobIncentiveSubmitter

    /**
     * Both icons are tinted with the theme's secondary color in onCreate and placed in the layout
     * by applyTheme, so onCreate must run first.
     */
    private lateinit var moreArrow: Bitmap
    private lateinit var periodIcon: Bitmap

    /**
     * This starts as a configuration built from an empty JSON object and is replaced by the result
     * of each configuration load.
     */
    private var configuration: JobConfig = JobConfig(JSONObject())

    private val avatarLoader = AvatarLoader()

    /**
     * After a month pick this is the first day of that month; from the arguments it is whatever
     * DateUtils.parseIsoDate returns, and otherwise it is today.
     */
    private lateinit var selectedPeriod: LocalDate
    /**
     * This gives the year and month for the services, with the year unpadded and the month padded
     * to two digits, so month 3 becomes "03". Every day of a month yields the same string.
     */
    val periodParam: String
        get() {
            val formatter = DateTimeFormatter.ofPattern("y-MM", Locale.ENGLISH)
            return formatter.format(selectedPeriod)
        }

    /**
     * These three are assigned only in the configuration callback; reading them before that
     * callback has run throws UninitializedPropertyAccessException.
     */
    private lateinit var targetsAndAchievements: TargetAchievementCard
    private lateinit var subordinatesTargetsAndAchievements: SubordinatesTargetAchView
    private lateinit var myIncentives: MyIncentivesPresenter

    /**
     * Pushes the current period to all three presenters. The card and the incentives presenter get
     * the "y-MM" string, while the subordinate view gets the LocalDate itself.
     */
    private fun refreshTargets() {
        targetsAndAchievements.setPeriod(periodParam)
        subordinatesTargetsAndAchievements.loadPeriod(selectedPeriod)

        myIncentives.loadForPeriod(periodParam)
    }


    /**
     * Each call builds fresh presenters in its callback, so a month change replaces the old ones
     * instead of updating them.
     */
    private fun loadConfiguration() {
        // The set-targets entry is hidden whenever the shown worker is not the signed-in user.
        // Nothing in this method makes it visible again.
        if(worker.id != userService.currentUser()?.id) {
            requireView().findViewById<ConstraintLayout>(R.id.subordinates_set_target_container).visibility = View.GONE
        }
        jobConfigurationService.loadAsync(object: FragmentCallback<JobConfig>(this) {
            override fun onResult(success: Boolean, data: JobConfig) {
                try {
                    configuration = data

                    // The header shows the English abbreviated month in upper case, followed by
                    // the year, for example MAR and then the year.
                    val formatter = DateTimeFormatter.ofPattern("MMM y", Locale.ENGLISH)

                    requireView().findViewById<TextView>(R.id.period_label).text =
                            selectedPeriod.format(formatter).toUpperCase()


                    avatarLoader.loadImage(
                            requireView().findViewById<AvatarView>(R.id.worker_profile_image),
                            worker.photoUrl,
                            worker.firstName
                    )
                    requireView().findViewById<TextView>(R.id.worker_profile_name).text =
                            worker.fullName
                    requireView().findViewById<TextView>(R.id.worker_profile_designation).text =
                            worker.designation

                    // The order matters: each presenter is constructed with the configuration just
                    // received and initialised before refreshTargets asks it to load the period.
                    targetsAndAchievements = TargetAchievementCard(
                            requireActivity(),
                            requireView(),
                            this@WorkerTargetsFragment,
                            themer,
                            localiser,
                            configuration,
                            worker,
                            jobTargetsService
                    )
                    targetsAndAchievements.initialize()

                    subordinatesTargetsAndAchievements = SubordinatesTargetAchView(
                            requireActivity(),
                            requireView(),
                            level,
                            this@WorkerTargetsFragment,
                            themer,
                            localiser,
                            configuration,
                            worker,
                            jobTargetsService,
                            featureId
                    )
                    subordinatesTargetsAndAchievements.start()

                    myIncentives = MyIncentivesPresenter(
                            requireActivity(),
                            requireView(),
                            this@WorkerTargetsFragment,
                            themer,
                            localiser,
                            configuration,
                            worker,
                            jobIncentivesService
                    )
                    myIncentives.initialize()


                    refreshTargets()

                    // The progress indicator is removed only after every presenter exists and has
                    // been asked to load.
                    fadeOutProgress()
                }catch(e: IllegalStateException) {
                    Sentry.capture(e)
                }
            }

        })
    }


    /**
     * This starts the first configuration load; every view that depends on the data waits for its
     * callback.
     */
    override fun initViews2() {
        loadConfiguration()
    }

    /**
     * Reloads the selected period on the existing presenters without fetching the configuration
     * again.
     */
    fun onRefreshData() {
        refreshTargets()
    }

    /**
     * The event argument is ignored, and any event triggers the same reload.
     */
    override fun refresh(event: ComponentEvent?) {
        onRefreshData()
    }

    override fun initViews() {
    }

    /**
     * Wires three click handlers: closing the breakdown overlay, opening the set-targets screen,
     * and choosing a month.
     */
    override fun initData() {
        requireView().findViewById<Button>(R.id.achievement_breakdown_close).setOnClickListener {
            // The overlay and its mask are hidden together, the same pair that
            // showAchievementBreakdown makes visible.
            requireView().findViewById<ConstraintLayout>(R.id.achievement_breakdown).visibility = View.GONE
            requireView().findViewById<View>(R.id.achievement_breakdown_mask).visibility = View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.subordinates_set_target_container).setOnClickListener {
            // The new screen receives the period in two forms: the upper-cased display label that
            // matches the header, and the "y-MM" value that the services use.
            val intent = Intent(activity, WorkerSetTargetsModalActivity::class.java)
            val formatter = DateTimeFormatter.ofPattern("MMM y", Locale.ENGLISH)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.put("feature_id", featureId)
            builder.put("period_label", selectedPeriod.format(formatter).toUpperCase())
            builder.put("period", periodParam)
            builder.build()

            requireActivity().startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.period_label).setOnClickListener {
            // MonthPickerDialog is given a zero-based month, so monthValue 3 is passed as 2. The
            // chosen monthOfYear is shifted back up by one when the period is built.
            val d = MonthPickerDialog.newInstance(
                    selectedPeriod.monthValue - 1,
                    selectedPeriod.year
            )
            d.show(childFragmentManager, null)

            d.setOnDateSetListener(object: MonthPicker.OnDateSetListener {
                override fun onDateSet(year: Int, monthOfYear: Int) {
                    // The day is fixed to 1, and the full reload re-runs the visibility check, the
                    // header, and the creation of new presenters.
                    selectedPeriod = LocalDate.of(year, monthOfYear + 1, 1)
                    loadConfiguration()
                }

            })
        }
    }

    /**
     * This no-argument refresh only restyles the gradient card and loads no data.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    /**
     * Applies theme colors, tinted icons and localised text to the header, the set-targets entry
     * and the breakdown overlay.
     */
    override fun applyTheme() {
        themer.styleCardWithText(
                requireView().findViewById(R.id.container),
                listOf(),
                listOf(requireView().findViewById(R.id.period_label))
        )

        themer.styleCardAll(
                requireView().findViewById(R.id.subordinates_set_target_container),
                listOf(),
                listOf(requireView().findViewById(R.id.subordinates_set_target_label))
        )

        themer.styleCardAll(
                requireView().findViewById(R.id.worker_profile_container),
                listOf(requireView().findViewById(R.id.worker_profile_designation)),
                listOf(requireView().findViewById(R.id.worker_profile_name))
        )

        requireView().findViewById<ImageView>(R.id.subordinates_set_target_icon).setImageBitmap(moreArrow)
        requireView().findViewById<TextView>(R.id.subordinates_set_target_label).setTextColor(themer.secondaryColor)
        requireView().findViewById<TextView>(R.id.subordinates_set_target_label).text = localiser.getString("jobs.tarach.set_targets")

        requireView().findViewById<TextView>(R.id.period_label).setTextColor(themer.secondaryColor)

        themer.styleCardAll(
                requireView().findViewById(R.id.achievement_breakdown),
                listOf(
                        requireView().findViewById(R.id.achievement_breakdown_no_breakdown_values_label),
                        requireView().findViewById(R.id.achievement_breakdown_no_breakdown_label),
                        requireView().findViewById(R.id.achievement_breakdown_breakdown_label)
                ),
                listOf(
                        requireView().findViewById(R.id.achievement_breakdown_title),
                        requireView().findViewById(R.id.achievement_breakdown_value),
                        requireView().findViewById(R.id.achievement_breakdown_select)
                )
        )
        themer.styleButtonsPlain(listOf(requireView().findViewById(R.id.achievement_breakdown_close)))
        // Both breakdown separators use the link color at 10% alpha.
        requireView().findViewById<View>(R.id.achievement_breakdown_sep_2).setBackgroundColor(
                Display.withAlpha(themer.linkColor(), 0.1f)
        )
        requireView().findViewById<View>(R.id.achievement_breakdown_sep_3).setBackgroundColor(
                Display.withAlpha(themer.linkColor(), 0.1f)
        )
        requireView().findViewById<TextView>(R.id.achievement_breakdown_breakdown_label).text = localiser.getString("jobs.tarach.breakdown_by")
        requireView().findViewById<Button>(R.id.achievement_breakdown_close).text = localiser.getString("jobs.tarach.breakdown_close")

        requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_values_label).text =
                localiser.getString("jobs.tarach.no_breakdown")
        requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_label).text =
                localiser.getString("jobs.tarach.no_breakdown")

        // The mask behind the overlay is the dark overlay color at 50% alpha.
        requireView().findViewById<View>(R.id.achievement_breakdown_mask).setBackgroundColor(
                Display.withAlpha(themer.darkOverlayColor(), 0.5f)
        )

        requireView().findViewById<ImageView>(R.id.period_icon).setImageBitmap(periodIcon)

        // The set-targets entry starts hidden. Only setSetTargetVisible(true) shows it, while
        // loadConfiguration can only hide it.
        requireView().findViewById<ConstraintLayout>(R.id.subordinates_set_target_container).visibility = View.GONE

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments bundle and its "feature_id" string must both be present, or the !!
        // operators throw NullPointerException.
        val bundle = arguments!!
        featureId = bundle.getString("feature_id")!!

        // All three services share the same feature id and level.
        jobConfigurationService = JobsFeature(requireActivity(), featureId, level)
        jobTargetsService = JobTargetFeature(requireActivity(), featureId, level)
        jobIncentivesService = JobIncentiveSubmitter(requireActivity(), featureId, level)

        // When there is no worker argument and no signed-in user either, the !! throws.
        worker = bundle.getString("worker")?.let {
            User(JsonParser.parseObject(it))
        } ?: userService.currentUser()!!

        selectedPeriod = bundle.getString("period")?.let {
            DateUtils.parseIsoDate(it)
        } ?: LocalDate.now()

        moreArrow =
                Display.setIconColor(activity, R.drawable.faqs_more, themer.secondaryColor)

        periodIcon =
                Display.setIconColor(activity, R.drawable.agenda_selected, themer.secondaryColor)
    }

    /**
     * This is public, so code outside the fragment can reveal or hide the set-targets entry after
     * applyTheme has hidden it.
     */
    fun setSetTargetVisible(visible: Boolean) {
        if(visible) {
            requireView().findViewById<ConstraintLayout>(R.id.subordinates_set_target_container).visibility = View.VISIBLE
        }else {
            requireView().findViewById<ConstraintLayout>(R.id.subordinates_set_target_container).visibility = View.GONE
        }
    }

    /**
     * Opens the overlay and resets every section to the state where a breakdown exists. It then
     * either fills the spinner with the breakdown's JobField keys or switches to the no-breakdown
     * message when the map is empty.
     */
    fun showAchievementBreakdown(targetField: JobTransitionStats) {
        requireView().findViewById<ConstraintLayout>(R.id.achievement_breakdown).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.achievement_breakdown_mask).visibility = View.VISIBLE


        requireView().findViewById<TextView>(R.id.achievement_breakdown_title).text = targetField.fieldName
        requireView().findViewById<TextView>(R.id.achievement_breakdown_value).text = targetField.getFormattedSecondaryValue()

        // The reset is needed because the overlay is reused between calls, and an earlier call may
        // have hidden the list, spinner, label or separator.
        requireView().findViewById<RecyclerView>(R.id.achievement_breakdown_list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.achievement_breakdown_breakdown_label).visibility = View.VISIBLE
        requireView().findViewById<SingleSpinner>(R.id.achievement_breakdown_select).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.achievement_breakdown_sep_3).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_values_label).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_label).visibility = View.GONE

        if(targetField.achievementBreakdown.isNotEmpty()) {
            val adapter = ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item)
            var selected: JobField? = null

            // The keys are sorted by JobField position, so fields at positions 2, 0 and 1 appear
            // in the order 0, 1, 2. The first of them becomes the initial selection.
            val entries = targetField.achievementBreakdown.keys.toMutableList()
            if (entries.size > 1) entries.sortWith(BreakdownKeyComparator())

            // The map is non-empty here, so first() does not throw and selected starts non-null.
            selected = entries.first()
            for (entry in entries) {
                adapter.add(entry.name)
            }

            // On each pick the listener looks up that field's value map. An empty map shows the
            // no-values label in place of the list, and a missing entry leaves the views as they
            // were.
            requireView().findViewById<SingleSpinner>(R.id.achievement_breakdown_select).setItems(
                    adapter,
                    object : SingleSpinner.Listener {
                        override fun onItemSelected(position: Int) {
                            selected = entries[position]
                            // The stored value must be a HashMap for this cast to succeed.
                            val subHistogram =
                                    targetField.achievementBreakdown[selected!!] as HashMap<String, Int>?

                            if (subHistogram != null) {
                                val empty = subHistogram.isEmpty()
                                requireView().findViewById<RecyclerView>(R.id.achievement_breakdown_list).visibility = if (empty) View.GONE else View.VISIBLE
                                requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_values_label).visibility = if (empty) View.VISIBLE else View.GONE
                                populateBreakdownList(subHistogram)
                            }
                        }
                    }
            )

            // Moves the spinner to the row whose id matches the current selection, which is index
            // 0 unless an earlier entry has the same id.
            if (selected != null) {
                for (i in entries.indices) {
                    if (entries[i].id == selected?.id) {
                        requireView().findViewById<SingleSpinner>(
                                R.id.achievement_breakdown_select
                        ).setSelected(i)
                        break
                    }
                }

                // The list for the initial selection is filled directly here rather than through
                // the listener.
                val subHistogram =
                        targetField.achievementBreakdown[selected!!] as HashMap<String, Int>?

                subHistogram?.let {
                    // When values exist, the list keeps the visibility set by the reset above; an
                    // empty map swaps it for the no-values label.
                    if(it.isNotEmpty()) populateBreakdownList(it)
                    else {
                        requireView().findViewById<RecyclerView>(R.id.achievement_breakdown_list).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_values_label).visibility = View.VISIBLE
                    }
                }
            }
        }else {
            // Without any breakdown fields, the list, spinner, label and separator are hidden and
            // only the no-breakdown message remains.
            requireView().findViewById<RecyclerView>(R.id.achievement_breakdown_list).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.achievement_breakdown_breakdown_label).visibility = View.GONE
            requireView().findViewById<SingleSpinner>(R.id.achievement_breakdown_select).visibility = View.GONE
            requireView().findViewById<View>(R.id.achievement_breakdown_sep_3).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.achievement_breakdown_no_breakdown_label).visibility = View.VISIBLE
        }
    }

    /**
     * Builds a new adapter on every call, turning each map entry into one row. CardElement
     * inflates the row layout, the inline block styles it, NoOpPageCallback handles pages, and
     * BreakdownItemBinder fills the label and the currency value.
     */
    private fun populateBreakdownList(subHistogram: HashMap<String, Int>) {
        requireView().findViewById<RecyclerView>(R.id.achievement_breakdown_list).layoutManager =
                LinearLayoutManager(activity)

        // The rows follow the HashMap's iteration order, which is unspecified. The 0 here is the
        // same value given to CardElement below.
        val source = Source
                .fromList(subHistogram.entries.toMutableList(), 0)

        val adapter = Adapter.Builder(this)
        adapter.addSource(source)
        adapter.addPresenter(
                CardElement(
                        requireActivity(),
                        R.layout.workforce_ach_breakdown_list_item,
                        0,
                        fun(holder, _) {
                            // Each row is styled like the other cards, and its separator uses the
                            // full link color instead of the faded overlay separators.
                            themer.styleCardAll(
                                    holder.itemView.findViewById(R.id.workforce_ach_breakdown_list_item_container),
                                    listOf(holder.itemView.findViewById(R.id.achievement_breakdown_list_item_label)),
                                    listOf(holder.itemView.findViewById(R.id.achievement_breakdown_list_item_value))
                            )

                            holder.itemView.findViewById<View>(R.id.achievement_breakdown_list_item_sep).setBackgroundColor(
                                    themer.linkColor()
                            )
                        },
                        NoOpPageCallback::onBind,
                        BreakdownItemBinder::onBind
                )
        )



        // Attaching the adapter replaces whatever list an earlier breakdown showed.
        adapter.into(requireView().findViewById(R.id.achievement_breakdown_list))
    }
}
