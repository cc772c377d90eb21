/*
 * Shows job reports as a list of themed cards and opens JobReportModalActivity when a card is
 * tapped. onCreateViewHolder inflates tab_section_card, and the holder's init styles it and sets
 * its click listener once. onBindViewHolder writes the entry's title and stores the entry in the
 * holder's job field. The listener reads job at tap time, so each tap carries whatever entry the
 * holder was last bound to, sent as a string extra with the level and featureId.
 */
package io.aida.plato.activities.workforce.reports.excel

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.models.NotificationTemplate
import io.aida.plato.models.NotificationTemplateList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import java.util.Arrays

class JobReportsAdapter(private val context: Context, private val level: Level, private val featureId: String, private val jobReports: NotificationTemplateList, private val themer: ColorTheme) : RecyclerView.Adapter<JobReportsAdapter.JobReportViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return jobReports.size
    }

    override fun onBindViewHolder(holder: JobReportViewHolder, position: Int) {
        // The cast assumes every element of jobReports is a NotificationTemplate.
        val reportEntry = jobReports[position] as NotificationTemplate
        // Holders are recycled, so job must be reset on every bind or a tap would open the entry
        // the holder showed before.
        holder.job = reportEntry
        val jobTitle = reportEntry.title
        // VISIBLE is set again in the else branch because a recycled holder may still be GONE from
        // an earlier entry with an empty title.
        if (StringUtils.isEmpty(jobTitle)) {
            holder.titleView.visibility = View.GONE
        } else {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = jobTitle
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobReportViewHolder {
        val jobCardView = inflater.inflate(R.layout.tab_section_card, parent, false)
        return JobReportViewHolder(jobCardView, themer)
    }

    inner class JobReportViewHolder(itemView: View, themer: ColorTheme) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        var job: NotificationTemplate? = null

        init {
            titleView = itemView.findViewById<View>(R.id.title) as TextView
            val textViews = Arrays.asList(titleView)
            themer.styleCardAll(itemView, textViews, ArrayList())
            // The listener is created once per holder but runs later, reading the current job
            // instead of capturing the entry from the time of creation.
            itemView.setOnClickListener {
                val intent = Intent(context, JobReportModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.putLevel(level)
                intentBuilder.putExtra("feature_id", featureId)
                intentBuilder.putExtra("job_report", job!!.toString())
                intentBuilder.build()
                context.startActivity(intent)
            }
        }
    }
}
