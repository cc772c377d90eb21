/*
 * Binds each visible job in a filterable list to a job_card view and opens the job's detail screen
 * when a card is tapped. The constructor builds shared state once per adapter: the theme, tinted
 * icons, localised strings, the feature's job settings and a job log repository. onBindViewHolder
 * fills a JobCardViewHolder from the list item, and may swap in a job stored in a flagged offline
 * log entry. Each holder keeps the job it was last bound to, and its click handler sends that job
 * on.
 */
package io.aida.plato.activities.workforce

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.models.DatedItem
import io.aida.plato.models.DatedItemList
import io.aida.plato.models.JobConfig
import io.aida.plato.models.DefaultJobFieldList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.JobLogRepository
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays
import java.util.Locale

/**
 * Level and featureId are kept as properties because the view holder's click handler passes them
 * to the next screen.
 */
class JobCardAdapter(context: Context, jobs: DatedItemList, private val level: Level, private val featureId: String, jobConfiguration: JobConfig, listener: AdapterListener, layout: View) : FilterableListAdapter<DatedItem, JobCardAdapter.JobCardViewHolder>(context, level, jobs, listener, layout) {

    private val context: Context
    private val styler: ColorTheme
    /**
     * These link-coloured bitmaps are shared by every holder; applyTheme puts them into each
     * card's image views.
     */
    private val locationIcon: Bitmap
    private val homeIcon: Bitmap
    private val inflater: LayoutInflater
    /**
     * These feature settings decide whether offline log entries replace a job and whether the time
     * is shown.
     */
    private val options: JobsConfig
    private val noteRepository: JobLogRepository
    private val permissions: DefaultJobFieldList
    private val strings: LocalizedStringProvider

    init {
        this.context = context
        this.styler = ColorTheme(context, level)
        locationIcon = ImageUtils.tintedBitmap(this.context, R.drawable.location_black_filled, styler.linkColor())
        ImageUtils.tintedBitmap(this.context, R.drawable.clock_selected, styler.linkColor())
        homeIcon = ImageUtils.tintedBitmap(this.context, R.drawable.home_selected, styler.linkColor())
        permissions = jobConfiguration!!.requiredDefaultFields
        strings = LocalizedStringProvider(this.context, level)
        this.inflater = LayoutInflater.from(this.context)
        val organisationRepository = OrganisationRepository(this.context, level)
        // The current organisation must contain featureId, otherwise the !! on the next line
        // throws and the adapter cannot be built.
        val feature = organisationRepository.currentOrganisation.findFeature(featureId)
        this.options = JobsConfig(feature!!.featureConfig)
        this.noteRepository = JobLogRepository(this.context, featureId, level, false)
    }

    override fun onBindViewHolder(holder: JobCardViewHolder, position: Int) {
        // Position indexes the filtered visible items, not the full list.
        val item = getVisibleItems()[position]

        var job: DatedItem? = item
        holder.job = job
        // Holders are recycled, so the time row is hidden again on every bind and is shown below
        // only when the options allow it.
        holder.time.visibility = View.GONE

        if (options.offlineTransitions()) {
            // show the job as stored by the latest flagged offline log entry
            val notes = noteRepository.getItemById(job!!.id)
            // Each flagged note replaces the job with the one parsed from its stored JSON, and an
            // unflagged note keeps the current job, even one already replaced. With notes [flagged
            // A, unflagged, flagged B] the card shows B; with no flagged notes it shows the list
            // item.
            for (note in notes) {
                if (note != null && note.isFlagged) {
                    holder.job = DatedItem(JsonParser.parseObject(note.job.toString()))
                    job = holder.job
                } else {
                    holder.job = job
                }
            }
        }


        // Every field below reads from job, so a replaced job drives the whole card.
        if (StringUtils.hasText(job!!.description())) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = job!!.description()
        } else {
            holder.description.visibility = View.GONE
        }

        // These use fixed English patterns, so 14:05 on 7 March shows as "2:05 PM", "07" and
        // "Mar".
        val timeFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        val dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("dd", Locale.ENGLISH)
        val monthFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)

        if (options.showTime()) {
            holder.time.visibility = View.VISIBLE
            holder.time.text = timeFormatter.format(job!!.scheduledAt())
        }
        holder.date.text = dateFormatter.format(job!!.scheduledAt())
        holder.month.text = monthFormatter.format(job!!.scheduledAt())

        holder.jobId.text = job!!.jobNumber()
        holder.jobType.text = job!!.jobType().title
        holder.jobState.text = job!!.jobState().title
        holder.jobState.visibility = View.VISIBLE

        // The location row needs a non-blank location name and permission for the job's current
        // state. Otherwise it is hidden, so a recycled card does not keep an old location.
        if (StringUtils.hasText(job!!.locationName()) && permissions.hasCustomerLocation(job!!.jobState())) {
            holder.locationContainer.visibility = View.VISIBLE
            holder.locationTitle.text = job!!.locationName()
        } else {
            holder.locationContainer.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobCardViewHolder {
        // attachToRoot is false because the list attaches the row itself; passing parent still
        // lets the layout params resolve against it.
        val item = inflater.inflate(R.layout.job_card, parent, false)
        return JobCardViewHolder(item)
    }

    /**
     * Finds the job_card child views once for each inflated card and opens the bound job when the
     * card is tapped.
     */
    inner class JobCardViewHolder internal constructor(private val view: View) : ViewHolderBase(view) {


        internal val description: TextView
        internal val time: TextView
        internal val month: TextView
        internal val date: TextView
        internal val locationContainer: View

        private val locationIcon: ImageView
        internal val locationTitle: TextView
        private val distanceContainer: View
        private val distanceIcon: ImageView
        private val distanceTitle: TextView
        private val separator: View
        private val verticalSeparator: View
        internal val jobId: TextView
        private val jobIdLabel: TextView
        internal val jobType: TextView
        internal val jobState: TextView
        private val pendingSync: TextView

        /**
         * This is set on each bind and read at tap time, so the opened screen gets the job this
         * card currently shows.
         */
        var job: DatedItem? = null

        init {
            this.description = view.findViewById<View>(R.id.description) as TextView
            this.time = view.findViewById<View>(com.facebook.R.id.time) as TextView
            this.date = view.findViewById<View>(R.id.date) as TextView
            this.month = view.findViewById<View>(R.id.month) as TextView
            this.locationContainer = view.findViewById(R.id.location_container)
            this.locationIcon = view.findViewById<View>(R.id.location) as ImageView
            this.locationTitle = view.findViewById<View>(R.id.location_title) as TextView
            this.distanceContainer = view.findViewById(R.id.distance_container)
            this.distanceIcon = view.findViewById<View>(R.id.distance) as ImageView
            this.distanceTitle = view.findViewById<View>(R.id.distance_title) as TextView
            this.separator = view.findViewById(R.id.separator)
            this.verticalSeparator = view.findViewById(R.id.vertical_separator)
            this.jobId = view.findViewById<View>(R.id.job_id) as TextView
            this.jobIdLabel = view.findViewById<View>(R.id.job_id_label) as TextView
            this.jobType = view.findViewById<View>(R.id.job_type) as TextView
            this.jobState = view.findViewById<View>(R.id.job_state) as TextView
            this.pendingSync = view.findViewById<View>(R.id.pending_sync) as TextView
            this.jobIdLabel.text = strings.getString("jobs.labels.job_id")

            // The job is sent both as its id and as its full string form under "item", along with
            // the level and feature id.
            view.setOnClickListener {
                val intent = Intent(context, CustomerJobModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putLevel(level)
                builder.putExtra("feature_id", featureId)
                builder.putExtra("item_id", job!!.id)
                builder.putExtra("item", job!!.toString())
                builder.build()

                context.startActivity(intent)
            }
            applyTheme()
        }

        override fun applyTheme() {
            // Every card text gets the card style first; jobState and jobType are then styled on
            // their own.
            val textViews = Arrays.asList(description, time, date, month, locationTitle, jobId, jobIdLabel, distanceTitle, pendingSync)
            styler.styleCardAll(view, textViews, ArrayList())
            styler.styleOutlinedTextDark(jobState)
            jobIdLabel.alpha = 0.5f
            jobType.setTextColor(styler.accentColor())
            // The holder's own locationIcon field shadows the adapter's bitmap, so the adapter's
            // one is named explicitly.
            locationIcon.setImageBitmap(this@JobCardAdapter.locationIcon)
            // The distance icon gets the home bitmap, but the distance row is hidden on every card
            // at the end of this method.
            distanceIcon.setImageBitmap(homeIcon)
            separator.setBackgroundColor(styler.linkColor())
            verticalSeparator.setBackgroundColor(styler.linkColor())
            pendingSync.setTextColor(styler.accentColor())
            distanceContainer.setVisibility(View.GONE)
        }
    }


}
