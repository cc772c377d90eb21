/*
 * Loads a worker's subordinates for a chosen month and lists each one as a card with their name,
 * avatar and a gauge for one target-versus-achievement field. start() only themes the static views
 * once, and loadPeriod() must be called to fetch data. Each load toggles between a spinner and the
 * list, and latestRequest makes sure only the newest response changes the screen. On success a new
 * list adapter is built with CardElement, whose lambdas style a card, open
 * WorkerTargetAchWorkforceModalActivity on tap, and fill in per-user data. bindHighlight picks
 * which field the gauge shows.
 */
package io.aida.plato.activities.workforce.target_ach_focus.incentives

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.Level
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetAchWorkforceModalActivity
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetsFragment
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.cards.CardElement
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.JobTransitionStatsList
import io.aida.plato.models.JobConfig
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.JobTargetFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.DateUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class SubordinatesTargetAchView(val activity: Activity,
                                val view: View,
                                val level: Level,
                                val fragment: WorkerTargetsFragment,
                                val themer: ColorTheme,
                                val localiser: LocalizedStringProvider,
                                val jobConfiguration: JobConfig,
                                private val worker: User,
                                private val jobTargetsService: JobTargetFeature,
                                val featureId: String) {

    private val imageLoader = AvatarLoader()
    /**
     * Guards start() so the views are themed only on the first call.
     */
    private var loaded = false
    /**
     * Counter of issued loads, used to drop responses that arrive after a newer request has
     * started.
     */
    private var latestRequest = 0

    private fun showContent() {
        view.findViewById<RelativeLayout>(ResourceIds.subordinates_target_ach_loading_container).visibility = View.GONE
        view.findViewById<ProgressWheel>(ResourceIds.subordinates_target_ach_loading_indicator).stopSpinning()
        view.findViewById<RecyclerView>(ResourceIds.subordinates_target_ach_list).visibility = View.VISIBLE
    }

    private fun loadSubordinates(selectedPeriod: LocalDate) {
        showLoading()
        // Each call takes a new number. If loadPeriod runs twice, requests 1 and 2 are issued, and
        // a late reply to 1 is ignored because latestRequest is already 2.
        val request = ++latestRequest
        jobTargetsService.getSubordinates(formatPeriod(selectedPeriod), worker, object : LoadCallback<UserList>() {
            override fun onSuccess(data: UserList) {
                // The view check keeps callbacks that arrive after the fragment's view is gone
                // from touching the views.
                if (fragment.isViewReady() && request == latestRequest) {
                    showContent()
                    // An empty result hides both the list and its label and tells the fragment to
                    // hide its set-target control.
                    if (data.isEmpty()) {
                        view.findViewById<RecyclerView>(ResourceIds.subordinates_target_ach_list).visibility = View.GONE
                        view.findViewById<TextView>(ResourceIds.subordinates_target_ach_achievements_label).visibility = View.GONE
                        fragment.setSetTargetVisible(false)
                    } else {
                        view.findViewById<TextView>(ResourceIds.subordinates_target_ach_achievements_label).visibility = View.VISIBLE
                        buildSubordinateList(data, selectedPeriod)
                        fragment.setSetTargetVisible(true)
                    }
                }

            }

            // Failure only hides the spinner and shows a toast, so the list stays hidden because
            // showLoading left it GONE.
            override fun onFailure(errors: List<String>?) {
                if (fragment.isViewReady() && request == latestRequest) {
                    view.findViewById<RelativeLayout>(ResourceIds.subordinates_target_ach_loading_container).visibility = View.GONE
                    view.findViewById<ProgressWheel>(ResourceIds.subordinates_target_ach_loading_indicator).stopSpinning()
                    ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                }
            }
        })
    }

    /**
     * Called on every successful load, so each load builds and attaches a new adapter to the same
     * RecyclerView.
     */
    private fun buildSubordinateList(subordinates: UserList, selectedPeriod: LocalDate) {
        val subordinatesListView = view.findViewById<View>(ResourceIds.subordinates_target_ach_list) as RecyclerView
        subordinatesListView.layoutManager = LinearLayoutManager(activity)
        val subordinates = Source.fromList(subordinates, 0)
        val periodsAdapter = Adapter.Builder(fragment)
        periodsAdapter.addSource(subordinates)
        periodsAdapter.addPresenter(
                CardElement<User>(
                        activity,
                        R.layout.workforce_subordinate_target_ach_list_item,
                        0,
                        { itemHolder, element ->

                            val subordinateContainer = itemHolder.itemView.findViewById<ConstraintLayout>(ResourceIds.subordinate_profile_container)
                            // The first lambda themes the card and sets the fixed label texts and
                            // gauge colours, none of which depend on the user.
                            themer.styleCardAll(subordinateContainer, listOf(
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_no_target),
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_highlight_ach_label),
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_highlight_target_label)
                            ), listOf(
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_profile_name),
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_highlight_label),
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_highlight_target_value),
                                    itemHolder.itemView.findViewById(ResourceIds.subordinate_target_ach_highlight_ach_value)))
                            itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_no_target).text = "No Targets set."
                            itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_label).text = localiser.getString("jobs.tarach.ach")
                            itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_label).text = localiser.getString("jobs.tarach.target")
                            itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_no_target).alpha = 0.4f
                            itemHolder.itemView.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).unitTextColor = themer.linkColor()
                            // successGreen is only a starting colour, because bindHighlight
                            // replaces speedometerColor with the chosen field's heatColor.
                            itemHolder.itemView.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).speedometerColor = themer.successGreen()
                            itemHolder.itemView.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).speedTextColor = themer.linkColor()
                        },
                        { itemView, itemHolder, element ->
                            val intent = Intent(activity, WorkerTargetAchWorkforceModalActivity::class.java)
                            val intentBuilder = IntentBuilder(intent)
                            intentBuilder.putLevel(level)
                            // The worker is passed as its string form, and the month goes in as an
                            // ISO date so the modal can show the same period.
                            intentBuilder.putExtra("worker", element.data!!.toString())
                            intentBuilder.putExtra("feature_id", featureId)
                            intentBuilder.putExtra("period", DateUtils.formatIsoDate(selectedPeriod))
                            intentBuilder.build()
                            activity.startActivity(intent)
                        },
                        { itemView, itemHolder, element ->
                            if (null == element.targetsAndAchievements) {
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_no_target).visibility = View.VISIBLE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_label).visibility = View.GONE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_label).visibility = View.GONE
                                itemHolder.itemView.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).visibility = View.GONE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_value).visibility = View.GONE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_value).visibility = View.GONE
                            } else {
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_no_target).visibility = View.GONE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_label).visibility = View.VISIBLE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_label).visibility = View.VISIBLE
                                itemHolder.itemView.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).visibility = View.VISIBLE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_value).visibility = View.VISIBLE
                                itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_value).visibility = View.VISIBLE
                                // The user's raw targets and achievements are turned into
                                // configured fields through jobConfiguration, and one of them is
                                // then shown.
                                val fields = jobConfiguration.jobTargetFields.populate(element.targetsAndAchievements, jobConfiguration)
                                bindHighlight(fields, itemHolder.itemView)
                            }
                            // The name is lowercased first so that capitalize raises only the
                            // first letter, so an all-caps name comes out with just its first
                            // letter upper case.
                            itemHolder.itemView.findViewById<TextView>(ResourceIds.subordinate_profile_name).text = element.fullName.toLowerCase().capitalize()
                            imageLoader.loadImage(itemHolder.itemView.findViewById<AvatarView>(ResourceIds.subordinate_profile_image), element.photoUrl, element.firstName)
                        }
                )
        )
        periodsAdapter.into(view.findViewById<View>(ResourceIds.subordinates_target_ach_list) as RecyclerView)
    }

    /**
     * If configuredFields is empty, nothing is written, and the card keeps whatever label, values
     * and gauge colour it had before.
     */
    private fun bindHighlight(configuredFields: JobTransitionStatsList, view: View) {
        // Prefer the highlighted field, otherwise fall back to the first one
        val targetField = configuredFields.firstOrNull { it.isHighlighted } ?: configuredFields.firstOrNull()
        if (null != targetField) {
            view.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress)
                    .speedTo(targetField.percentageChange?.toFloat() ?: 0f, 500L)
            view.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress)
                    .setWithTremble(false)
            view.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_label).text = targetField.fieldName
            view.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_target_value).text = targetField.formattedPrimaryValue
            view.findViewById<TextView>(ResourceIds.subordinate_target_ach_highlight_ach_value).text = targetField.formattedSecondaryValue
            // The needle colour reflects the chosen field's heat colour, overriding the green set
            // while styling.
            view.findViewById<PointerSpeedometer>(ResourceIds.subordinate_target_ach_highlight_guage_progress).speedometerColor = targetField.heatColor
        }
    }

    /**
     * Sets the fixed header text, the spinner colour, and turns off nested scrolling so the list
     * scrolls with its parent instead of on its own.
     */
    private fun initViews() {
        themer.styleSecondaryTexts(listOf(),
                listOf(view.findViewById(ResourceIds.subordinates_target_ach_achievements_label)))
        view.findViewById<TextView>(ResourceIds.subordinates_target_ach_achievements_label).text = "Reportees"
        view.findViewById<ProgressWheel>(ResourceIds.subordinates_target_ach_loading_indicator).setBarColor(themer.subtitleColor())
        view.findViewById<RecyclerView>(ResourceIds.subordinates_target_ach_list).isNestedScrollingEnabled = false
    }

    private fun showLoading() {
        view.findViewById<RelativeLayout>(ResourceIds.subordinates_target_ach_loading_container).visibility = View.VISIBLE
        view.findViewById<ProgressWheel>(ResourceIds.subordinates_target_ach_loading_indicator).spin()
        view.findViewById<RecyclerView>(ResourceIds.subordinates_target_ach_list).visibility = View.GONE
    }

    private fun onInit() {

    }

    /**
     * Later calls do nothing, and no data is fetched here, so loadPeriod must still be called.
     */
    fun start() {
        if (!loaded) {
            loaded = true
            onInit()
            initViews()

        }
    }

    /**
     * The pattern keeps only the year and a two-digit month, so a date in March gives a string
     * ending in "-03" and the day is dropped. Locale.ENGLISH keeps the digits in Latin form
     * whatever the device locale is.
     */
    fun formatPeriod(selectedPeriod: LocalDate): String {
        return DateTimeFormatter.ofPattern("y-MM", Locale.ENGLISH).format(selectedPeriod)
    }


    /**
     * Public entry for a period change. Each call starts a new request and makes any earlier one
     * stale.
     */
    fun loadPeriod(period: LocalDate) {
        loadSubordinates(period)
    }
}
