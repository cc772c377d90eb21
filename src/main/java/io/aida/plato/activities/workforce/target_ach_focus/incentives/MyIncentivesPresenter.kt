/*
 * initialize must run before loadForPeriod, because it sets the layout manager, hides the list and
 * wires the details toggle. loadForPeriod shows a spinner and asks JobIncentiveSubmitter for the
 * period's incentives. Both success and failure end in showIncentives, which fills the summary
 * texts and puts in a new adapter. Every view is looked up from the shared root view on each use.
 * Results are dropped when the fragment's view is no longer ready.
 */
package io.aida.plato.activities.workforce.target_ach_focus.incentives

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetsFragment
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Incentive
import io.aida.plato.models.IncentiveList
import io.aida.plato.models.JobConfig
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.JobIncentiveSubmitter
import io.aida.plato.repository2.LoadCallback

/**
 * The incentives section of a worker's targets screen: the total earned for the period, the share
 * of incentives reached, and an expandable list with each incentive. initialize binds the views
 * once; loadForPeriod fetches the incentives of one period.
 */
class MyIncentivesPresenter(private val activity: Activity,
                            val view: View,
                            val fragment: WorkerTargetsFragment,
                            val themer: ColorTheme,
                            val localiser: LocalizedStringProvider,
                            val jobConfiguration: JobConfig,
                            private val worker: User,
                            private val jobIncentivesService: JobIncentiveSubmitter) {

    /**
     * Makes initialize run only once, so the click listener is not attached twice.
     */
    private var bound = false
    /**
     * Tracks whether the incentive list is open; each tap on the details row flips it.
     */
    private var expanded = false
    /**
     * Starts as an empty list and is replaced on every load. A failed load resets it to empty.
     */
    private var incentives = IncentiveList()

    fun initialize() {
        if (bound) return
        bound = true
        themer.styleCardWithText(view.findViewById(ResourceIds.my_incentives_container),
                listOf(view.findViewById(ResourceIds.my_incentives_desc_label), view.findViewById(ResourceIds.my_incentives_desc_value)),
                listOf(view.findViewById(ResourceIds.my_incentives_label), view.findViewById(ResourceIds.my_incentives_highlight)))
        view.findViewById<TextView>(ResourceIds.my_incentives_view_details).setTextColor(themer.accentColor())
        view.findViewById<TextView>(ResourceIds.my_incentives_view_details).text = localiser.getString("jobs.tarach.view_details")
        view.findViewById<ProgressWheel>(ResourceIds.my_incentives_loading_indicator).barColor = themer.linkColor()
        val list = view.findViewById<RecyclerView>(ResourceIds.my_incentives_list)
        list.layoutManager = LinearLayoutManager(activity)
        // The list starts hidden until the details row is tapped.
        view.findViewById<View>(ResourceIds.my_incentives_list_container).visibility = View.GONE
        view.findViewById<View>(ResourceIds.my_incentives_view_details_container).setOnClickListener {
            // The same tap also switches the label between the view and hide texts.
            expanded = !expanded
            view.findViewById<View>(ResourceIds.my_incentives_list_container).visibility = if (expanded) View.VISIBLE else View.GONE
            view.findViewById<TextView>(ResourceIds.my_incentives_view_details).text =
                    localiser.getString(if (expanded) "jobs.tarach.hide_details" else "jobs.tarach.view_details")
        }
    }

    /**
     * The period uses the "y-MM" form of the other target requests, e.g. "2024-03".
     */
    fun loadForPeriod(period: String) {
        // The loading indicator stays up until showIncentives hides it.
        view.findViewById<View>(ResourceIds.my_incentives_loading_container).visibility = View.VISIBLE
        view.findViewById<ProgressWheel>(ResourceIds.my_incentives_loading_indicator).spin()
        jobIncentivesService.submitJobIncentive(period, worker, object : LoadCallback<IncentiveList>() {
            override fun onSuccess(data: IncentiveList) {
                incentives = data
                showIncentives()
            }

            override fun onFailure(errors: List<String>?) {
                // Clearing the list lets the summary show an empty result instead of the previous
                // period's.
                incentives = IncentiveList()
                showIncentives()
                // The submitter reports failures with null errors, so a general message is shown then.
                val message = if (errors.isNullOrEmpty()) localiser.getString("global.message.error") else errors.joinToString("\n")
                // The message is written after showIncentives, so it replaces the total that was
                // just put in the highlight text.
                if (fragment.isViewReady()) {
                    view.findViewById<TextView>(ResourceIds.my_incentives_highlight).text = message
                }
            }
        })
    }

    private fun showIncentives() {
        // The fragment may have left the screen while the request ran.
        if (!fragment.isViewReady()) return
        // Stops the spinner before it is hidden, so it does not keep animating out of sight.
        view.findViewById<ProgressWheel>(ResourceIds.my_incentives_loading_indicator).stopSpinning()
        view.findViewById<View>(ResourceIds.my_incentives_loading_container).visibility = View.GONE
        view.findViewById<TextView>(ResourceIds.my_incentives_label).text = localiser.getString("jobs.tarach.achieved")
        view.findViewById<TextView>(ResourceIds.my_incentives_highlight).text = incentives.displayTotal
        view.findViewById<TextView>(ResourceIds.my_incentives_highlight).setTextColor(incentives.color)
        view.findViewById<TextView>(ResourceIds.my_incentives_desc_label).text = localiser.getString("jobs.tarach.target")
        view.findViewById<TextView>(ResourceIds.my_incentives_desc_value).text = incentives.countText
        // With no incentives there is nothing to expand, so the details toggle is hidden.
        view.findViewById<View>(ResourceIds.my_incentives_view_details_container).visibility =
                if (incentives.isEmpty()) View.GONE else View.VISIBLE
        // A new adapter is created on each load rather than changing the old one's data.
        view.findViewById<RecyclerView>(ResourceIds.my_incentives_list).adapter = IncentivesAdapter(incentives)
    }

    private inner class IncentivesAdapter(private val items: IncentiveList) : RecyclerView.Adapter<IncentiveViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncentiveViewHolder {
            return IncentiveViewHolder(LayoutInflater.from(activity).inflate(R.layout.workforce_my_incentives_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: IncentiveViewHolder, position: Int) {
            // Each row shows the incentive at the same index in the loaded list.
            holder.bind(items[position])
        }
    }

    private inner class IncentiveViewHolder(itemView: View) : ViewHolderBase(itemView) {
        private val labelView: TextView = itemView.findViewById(ResourceIds.my_incentives_list_field_label)
        private val valueView: TextView = itemView.findViewById(ResourceIds.my_incentives_list_field_value)
        private val descriptionView: TextView = itemView.findViewById(ResourceIds.my_incentives_list_description)

        /**
         * Styling happens once per holder, not on each bind, because holders are reused.
         */
        init {
            themer.styleCardWithText(itemView, listOf(descriptionView), listOf(labelView, valueView))
        }

        fun bind(incentive: Incentive) {
            labelView.text = incentive.title
            // The amount and unit are joined with a space, for example "500" and "pts" give "500
            // pts".
            valueView.text = incentive.incentiveText + " " + incentive.unitSymbol
            descriptionView.text = incentive.description
        }
    }
}
