/*
 * Shows a worker's target achievement for one period as a themed card. initialize() runs once and
 * sets up the details click, the theming, the localised labels and the arrow bitmaps. Each
 * setPeriod call fetches a PeriodRecord through jobTargetsService.getTargets. While it waits, the
 * card shows a spinner. On success, jobConfiguration turns the record into a
 * JobTransitionStatsList, and that one list feeds the gauge highlight, the hidden/expandable
 * RecyclerView and the star rating. The expanded flag and the two arrow bitmaps are the only state
 * shared between the click toggle and the rest. Every callback checks fragment.isViewReady()
 * before touching views.
 */
package io.aida.plato.activities.workforce.target_ach_focus.incentives

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetsFragment
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.cards.CardElement
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.JobTransitionStatsList
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobTransitionStats
import io.aida.plato.models.PeriodRecord
import io.aida.plato.models.User
import io.aida.plato.app.R
import io.aida.plato.repository2.JobTargetFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Display
import io.aida.plato.util.ToastUtils
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * Every child view is found by ResourceIds under the given card view on each access, so the
 * methods below share no cached view references.
 */
class TargetAchievementCard(private val activity: Activity, val view: View, val fragment: WorkerTargetsFragment, val themer: ColorTheme, val localiser: LocalizedStringProvider, val jobConfiguration: JobConfig, private val worker: User, private val jobTargetsService:JobTargetFeature) {

    /**
     * Makes initialize idempotent, so the click listener and theming are applied only once per
     * card.
     */
    private var bound = false
    /**
     * True while the details list is hidden and the expand arrow is showing; toggleDetails flips
     * it on every click.
     */
    private var expanded = true
    /**
     * Built in bindLabels and read by toggleDetails. Clicks can only reach toggleDetails after
     * initialize has run both bind steps, so the bitmaps are set by then.
     */
    private lateinit var expandArrow: Bitmap
    private lateinit var collapseArrow: Bitmap

    /**
     * Applies theme colours and localised strings to the static parts of the card, and puts it in
     * its initial collapsed state.
     */
    private fun bindLabels() {
        themer.styleCardAll(view.findViewById(ResourceIds.worker_target_ach_container), listOf<TextView>(view.findViewById(ResourceIds.my_target_ach_no_target_set), view.findViewById(ResourceIds.my_target_ach_highlight_target_label), view.findViewById(ResourceIds.my_target_ach_highlight_ach_label)), listOf<TextView>(view.findViewById(ResourceIds.my_target_ach_achievements_label), view.findViewById(ResourceIds.my_target_ach_highlight_label), view.findViewById(ResourceIds.my_target_ach_highlight_target_value), view.findViewById(ResourceIds.my_target_ach_highlight_ach_value)))
        view.findViewById<TextView>(ResourceIds.worker_target_ach_view_details).setTextColor(themer.accentColor())
        (view.findViewById(ResourceIds.my_target_ach_achievements_label) as TextView).text = localiser.getString("jobs.tarach.ach")
        (view.findViewById(ResourceIds.worker_target_ach_view_details) as TextView).text = localiser.getString("jobs.tarach.view_details")
        (view.findViewById(ResourceIds.my_target_ach_no_target_set) as TextView).text = localiser.getString("jobs.tarach.no_targets")
        (view.findViewById(ResourceIds.my_target_ach_highlight_target_label) as TextView).text = localiser.getString("jobs.tarach.target")
        (view.findViewById(ResourceIds.my_target_ach_highlight_ach_label) as TextView).text = localiser.getString("jobs.tarach.achieved")
        (view.findViewById(ResourceIds.my_target_ach_no_target_set) as TextView).alpha = .4f
        (view.findViewById(ResourceIds.my_target_ach_loading_indicator) as ProgressWheel).setBarColor(themer.textOnCardColor)
        // Both arrows are tinted with the on-card text colour. The expand arrow is set first to
        // match expanded = true.
        expandArrow = Display.setIconColor(activity, R.drawable.expand_arrow, themer.textOnCardColor)
        collapseArrow = Display.setIconColor(activity, R.drawable.collapse_arrow, themer.textOnCardColor)
        val star = Display.setIconColor(activity, R.drawable.star_selected, themer.orangeColor())

        view.findViewById<ImageView>(ResourceIds.worker_target_ach_expand_collapse_arrow).setImageBitmap(expandArrow)
        val stars =  view.findViewById<MaterialRatingBar>(ResourceIds.my_target_ach_stars)
        // The tint is applied only when the rating bar's progress drawable is a LayerDrawable; the
        // layer at index 2 gets the orange filter.
        if(stars.progressDrawable is LayerDrawable){
            val progress = stars.progressDrawable as LayerDrawable
            progress.getDrawable(2)
                .setColorFilter(themer.orangeColor(), PorterDuff.Mode.SRC_ATOP)
        }

        // The list starts hidden to match the collapsed state. Nested scrolling is off so the list
        // moves with its scrolling parent instead of scrolling on its own.
        view.findViewById<RecyclerView>(ResourceIds.worker_target_ach_list).visibility = View.GONE
        view.findViewById<RecyclerView>(ResourceIds.worker_target_ach_list).isNestedScrollingEnabled = false

        view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).setUnitTextColor(themer.textOnCardColor)
        // This green is only the starting gauge colour; showHighlight replaces it with the
        // highlighted field's heat colour.
        view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).setSpeedometerColor(themer.successGreen())

        view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).setSpeedTextColor(themer.textOnCardColor)


    }

    private fun bindDetailsClick() {
        // The whole details container is the tap target, not just the text or the arrow.
        view.findViewById<ConstraintLayout>(ResourceIds.worker_target_ach_view_details_container).setOnClickListener {
            toggleDetails()
        }
    }

    /**
     * Switches between collapsed (list GONE, expand arrow, "view details") and expanded (list
     * VISIBLE, collapse arrow, "hide details"), keeping the flag in step with the views.
     */
    private fun toggleDetails() {
        if (expanded) {
            expanded = false
            (view.findViewById(ResourceIds.worker_target_ach_view_details) as TextView).text = localiser.getString("jobs.tarach.hide_details")
            view.findViewById<ImageView>(ResourceIds.worker_target_ach_expand_collapse_arrow).setImageBitmap(collapseArrow)
            view.findViewById<RecyclerView>(ResourceIds.worker_target_ach_list).visibility = View.VISIBLE
        } else {
            expanded = true
            (view.findViewById(ResourceIds.worker_target_ach_view_details) as TextView).text = localiser.getString("jobs.tarach.view_details")
            view.findViewById<ImageView>(ResourceIds.worker_target_ach_expand_collapse_arrow).setImageBitmap(expandArrow)
            view.findViewById<RecyclerView>(ResourceIds.worker_target_ach_list).visibility = View.GONE
        }
    }

    /**
     * Hides every content view so only the spinner shows while a period loads.
     */
    private fun showLoading() {
        view.findViewById<RelativeLayout>(ResourceIds.my_target_ach_loading_container).visibility = View.VISIBLE
        view.findViewById<ProgressWheel>(ResourceIds.my_target_ach_loading_indicator).spin()
        view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.GONE
        view.findViewById<View>(ResourceIds.worker_target_ach_sep).visibility = View.GONE
        view.findViewById<TextView>(ResourceIds.worker_target_ach_view_details).visibility = View.GONE
        view.findViewById<RatingBar>(ResourceIds.my_target_ach_stars).visibility = View.GONE
        view.findViewById<TextView>(ResourceIds.my_target_ach_no_target_set).visibility = View.GONE
    }

    /**
     * Makes all content visible, including the no-target text; onSuccess then hides whichever of
     * the highlight or no-target views doesn't apply.
     */
    private fun showLoadedState() {
        view.findViewById<RelativeLayout>(ResourceIds.my_target_ach_loading_container).visibility = View.GONE
        view.findViewById<ProgressWheel>(ResourceIds.my_target_ach_loading_indicator).stopSpinning()
        view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.VISIBLE
        view.findViewById<View>(ResourceIds.worker_target_ach_sep).visibility = View.VISIBLE
        view.findViewById<TextView>(ResourceIds.worker_target_ach_view_details).visibility = View.VISIBLE
        view.findViewById<RatingBar>(ResourceIds.my_target_ach_stars).visibility = View.VISIBLE
        view.findViewById<TextView>(ResourceIds.my_target_ach_no_target_set).visibility = View.VISIBLE
    }

    /**
     * Each call resets the card to loading and issues a new getTargets request for the given
     * period and worker.
     */
    private fun loadAchievements(period: String) {
        showLoading()
        jobTargetsService.getTargets(period, worker, object : LoadCallback<PeriodRecord>() {
            override fun onSuccess(periodRecord: PeriodRecord?) {
                // The response can arrive after the fragment's view is gone; this check skips all
                // view work in that case.
                if (fragment.isViewReady()) {
                    showLoadedState()
                    if (periodRecord != null) {
                        // The configured target fields turn the raw record into display rows; an
                        // empty result means no targets are set for this period.
                        val list = jobConfiguration.jobTargetFields.applyConfiguration(periodRecord, jobConfiguration)
                        // With rows, the no-target text is hidden again (showLoadedState made it
                        // visible) and all three sections are filled.
                        if (!list.isEmpty()) {
                            (view.findViewById(ResourceIds.my_target_ach_no_target_set) as TextView).visibility = View.GONE
                            showHighlight(list)
                            setupList(list)
                            showRating(list)
                        } else {
                            (view.findViewById(ResourceIds.my_target_ach_no_target_set) as TextView).visibility = View.VISIBLE
                            view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.GONE
                            setupList(list)
                            showRating(list)
                        }
                    } else {
                        (view.findViewById(ResourceIds.my_target_ach_no_target_set) as TextView).visibility = View.VISIBLE
                        view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.GONE
                        setupList(JobTransitionStatsList())
                        showRating(JobTransitionStatsList())
                    }
                }
            }

            // On failure, only the spinner is removed and an error toast is shown. The content
            // views stay hidden from showLoading, and the returned message list is not used.
            override fun onFailure(list: List<String>?) {
                if (fragment.isViewReady()) {
                    view.findViewById<RelativeLayout>(ResourceIds.my_target_ach_loading_container).visibility = View.GONE
                    view.findViewById<ProgressWheel>(ResourceIds.my_target_ach_loading_indicator).stopSpinning()
                    ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                }

            }
        })
    }

    /**
     * numStars is set to the count as well as the rating, so the bar is always fully filled. For
     * percentages 120, 100 and 99.9, the count is 2: two stars, both filled; an empty list gives
     * zero stars. Disabling the bar makes it display-only.
     */
    private fun showRating(fields: JobTransitionStatsList) {
        // one star for every target reached at 100% or more
        val starCount = fields.filter {
            (it.percentageChange ?: 0.0) >= 100
        }
        view.findViewById<MaterialRatingBar>(ResourceIds.my_target_ach_stars).rating = starCount.size.toFloat()
        view.findViewById<MaterialRatingBar>(ResourceIds.my_target_ach_stars).numStars = starCount.size
        view.findViewById<RatingBar>(ResourceIds.my_target_ach_stars).isEnabled = false
    }

    /**
     * Each call builds a new layout manager and adapter and attaches them to the list, replacing
     * whatever the previous period showed.
     */
    private fun setupList(fields: JobTransitionStatsList) {
        val list = view.findViewById<RecyclerView>(ResourceIds.worker_target_ach_list)
        list.layoutManager =  LinearLayoutManager(activity)
        val source = Source.fromList(fields, 0)
        val adapter = Adapter.Builder(fragment)
        adapter.addSource(source)
        // The first lambda themes and labels an item view, the second opens the breakdown for a
        // tapped row, and AchievementRowBinder fills in each row's values.
        adapter.addPresenter( CardElement(
                activity,
                R.layout.workforce_worker_target_ach_list_item,
                0,
                { holder, _ ->
                    val itemView = holder.itemView
                    val layout = itemView.findViewById<ConstraintLayout>(ResourceIds.target_ach_list_container)
                    val labels = listOf<TextView>(itemView.findViewById(ResourceIds.target_ach_list_achievement_view_breakdown), itemView.findViewById(ResourceIds.target_ach_list_ach_target_label), itemView.findViewById(ResourceIds.target_ach_list_ach_percentage_label), itemView.findViewById(ResourceIds.target_ach_list_ach_actual_label))
                    val values = listOf<TextView>(itemView.findViewById(ResourceIds.target_ach_list_ach_target_value), itemView.findViewById(ResourceIds.target_ach_list_achievement_label), itemView.findViewById(ResourceIds.target_ach_list_ach_percentage), itemView.findViewById(ResourceIds.target_ach_list_ach_actual_value))
                    themer.styleCardAll(layout, labels, values)
                    itemView.findViewById<View>(ResourceIds.separator).setBackgroundColor(themer.textOnCardColor)
                    itemView.findViewById<MaterialProgressBar>(ResourceIds.target_ach_list_ach_progress).supportProgressBackgroundTintList = ColorStateList.valueOf(themer.lightGrey())
                    itemView.findViewById<TextView>(ResourceIds.target_ach_list_achievement_view_breakdown).text = localiser.getString("jobs.tarach.view_breakdown")
                    itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_target_label).text = localiser.getString("jobs.tarach.target")
                    itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_actual_label).text = localiser.getString("jobs.tarach.ach")
                    itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_percentage_label).text = localiser.getString("jobs.tarach.percentage")
                   itemView.findViewById<TextView>(ResourceIds.target_ach_list_achievement_view_breakdown).setTextColor(themer.accentColor())
                },
                { _, _, element -> fragment.showAchievementBreakdown(element.data!!)}, AchievementRowBinder
        ))
        adapter.into(view.findViewById(ResourceIds.worker_target_ach_list))
    }

    /**
     * For example, rows [A at 80%, B at 120% highlighted] show B and move the gauge to 120; with
     * no highlighted row, A is shown at 80. An empty list hides the highlight container.
     */
    private fun showHighlight(fields: JobTransitionStatsList) {
        // the highlighted field, or the first one when none is highlighted
        val field: JobTransitionStats? = fields?.firstOrNull {it.isHighlighted} ?: fields.firstOrNull()
        field?.let {field->
            val percentageChange =field?.percentageChange?.toFloat() ?: 0f
            // The gauge animates to the percentage with a duration argument of 500. Tremble is
            // turned off so the needle stays still once it arrives.
            view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).speedTo(percentageChange, 500)
            view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).setWithTremble(false)
            view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.VISIBLE
            (view.findViewById(ResourceIds.my_target_ach_highlight_label) as TextView).text = field?.fieldName
            (view.findViewById(ResourceIds.my_target_ach_highlight_target_value) as TextView).text = field?.formattedPrimaryValue
            (view.findViewById(ResourceIds.my_target_ach_highlight_ach_value) as TextView).text = field?.formattedSecondaryValue
            // The heat colour replaces the green set in bindLabels, so the gauge colour follows
            // the highlighted field.
            view.findViewById<PointerSpeedometer>(ResourceIds.my_target_ach_highlight_guage_progress).setSpeedometerColor(field.heatColor)
        } ?: run {
            view.findViewById<ViewGroup>(ResourceIds.my_target_ach_highlight_container).visibility = View.GONE
        }
    }

    fun initialize() {
        // Click wiring happens before theming. Both run only on the first call; later calls do
        // nothing.
        if (!bound) {
            bound = true
            bindDetailsClick()
            bindLabels()
        }
    }

    /**
     * Reloads the card for the given period with no other handling; each call starts its own
     * request and callback.
     */
    fun setPeriod(period: String) {
        loadAchievements(period)
    }

}
