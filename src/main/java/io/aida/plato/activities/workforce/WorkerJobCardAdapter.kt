/*
 * Binds jobs to card rows in a filterable list. Each card shows the scheduled date, month and
 * optional time, the job id, category, state, location, and the distance from the user's home
 * location. The constructor resolves the theme, tinted icons, the current organisation's feature
 * config and the repositories once, and every bind reuses them. When the feature allows offline
 * transitions, flagged notes in the job log replace the displayed job with its pending copy and
 * show a pending-sync count. Tapping a card opens WorkerJobModalActivity with whatever job the
 * holder last bound.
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
import com.facebook.R as FacebookR
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.geo.LocationUtils
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.Level
import io.aida.plato.models.JobList
import io.aida.plato.models.Job
import io.aida.plato.models.JobConfig
import io.aida.plato.models.DefaultJobFieldList
import io.aida.plato.models.NoteList
import io.aida.plato.app.R
import io.aida.plato.repository2.JobLogRepository
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ImageUtils
import org.threeten.bp.format.DateTimeFormatter
import java.util.Arrays
import java.util.Locale

class WorkerJobCardAdapter(
        context: Context,
        jobs: JobList,
        level: Level,
        featureId: String,
        jobConfiguration : JobConfig,
        listener: AdapterListener,
        layout: View

) : FilterableListAdapter<Job, WorkerJobCardAdapter.JobViewHolder>(context, level, jobs, listener,layout) {


    private val context: Context
    private val level : Level
    private val featureId : String
    private val jobConfiguration : JobConfig
    private val styleHelper : ColorTheme
    private val locationIcon : Bitmap
    private val homeIcon : Bitmap
    private val permissions: DefaultJobFieldList
    private val translator : LocalizedStringProvider
    private val inflater : LayoutInflater
    /**
     * Wraps the feature config of the current organisation. It decides whether offline transitions
     * are checked and whether the time is shown.
     */
    private val sectionState : JobsConfig
    private val pendingSyncRepository : JobLogRepository
    private val jobManager : UserApi

    /**
     * getFeature(featureId)!! throws during construction if the current organisation has no
     * feature with this id.
     */
    init {
        this.context = context
        this.level = level
        this.featureId = featureId
        this.jobConfiguration = jobConfiguration
        styleHelper = ColorTheme(this.context,level)
        locationIcon = ImageUtils.tintedBitmap(this.context, R.drawable.location_black_filled, styleHelper.linkColor())
        val timeIcon = ImageUtils.tintedBitmap(this.context,R.drawable.clock_selected,styleHelper.linkColor())
        homeIcon = ImageUtils.tintedBitmap(this.context,R.drawable.home_selected,styleHelper.linkColor())
        permissions = jobConfiguration.getOptionalDefaultFields()
        translator = LocalizedStringProvider(context,level)
        inflater = LayoutInflater.from(context)
        val organisationRepository = OrganisationRepository(context,level)
        val organisation = organisationRepository.getCurrentOrganisation()
        val sectionConfig = organisation.getFeature(featureId)!!.getFeatureConfig()
        sectionState = JobsConfig(sectionConfig)
        pendingSyncRepository = JobLogRepository(context,featureId,level,false)
        jobManager = UserApi(context,level)
    }

    /**
     * An Action whose hideDistance only collapses the distance row. It is passed to LoginGuard as
     * the second Action next to the one that computes distance.
     */
    internal class JobCardHideListener(private val holder : JobViewHolder) : Action{
        override fun hideDistance() {
            holder.getDistanceContainer().visibility = View.GONE
        }
    }

    /**
     * Rows are recycled, so each bind resets every view whose visibility can change. Time and
     * pending sync start as GONE, and the other rows are set explicitly in both branches.
     */
    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {

        // This is a var because a pending offline copy of the job may replace it below.
        var entry = getVisibleItems()[position]
        holder.setItem(entry)

        holder.getTimeView().visibility = View.GONE
        holder.getPendingSyncView().visibility = View.GONE
        var unsyncedCount = 0

        //only if offline transitions
        if(sectionState.offlineTransitions()) {
            // Reads the notes logged for this job id. Each flagged note counts as unsynced, and
            // its stored job is parsed into a new Job. With several flagged notes the last one
            // iterated wins. For example, two flagged notes show "Pending Sync - 2" and display
            // the second note's job.
            val notes =  this.pendingSyncRepository.getItemById(entry.id) as NoteList
            notes.forEach { note ->
                if(note != null) {
                    if(note.isFlagged) {
                        unsyncedCount += 1
                        val job = Job(JsonParser.parseObject(note.job.toString()))
                        holder.setItem(job)
                        entry = job
                    }
                }
            }

            if(unsyncedCount != 0) {
                holder.getPendingSyncView().visibility = View.VISIBLE
                holder.getPendingSyncView().text = "Pending Sync - $unsyncedCount"
            }
        }


        if(StringUtils.hasValue(entry.description)){
            holder.getDescriptionView().visibility = View.VISIBLE
            holder.getDescriptionView().text = entry.description

        }
        else{
            holder.getDescriptionView().visibility = View.GONE
        }
        // A fixed English locale keeps month names and AM/PM stable. For example, a job at 14:05
        // on 3 March gives date "03", month "Mar" and time "2:05 PM".
        val timeFormatter = DateTimeFormatter.ofPattern("h:mm a",Locale.ENGLISH)
        val monthFormatter = DateTimeFormatter.ofPattern("MMM",Locale.ENGLISH)
        val dateFormatter = DateTimeFormatter.ofPattern("dd",Locale.ENGLISH)



        // When showTime is off, the time view stays GONE from the reset above.
        if(sectionState.showTime()) {
            holder.getTimeView().visibility = View.VISIBLE
            holder.getTimeView().text = timeFormatter.format(entry.scheduledTime)
        }

        holder.getDateView().text = dateFormatter.format(entry.scheduledTime)
        holder.getMonthView().text = monthFormatter.format(entry.scheduledTime)
        holder.getJobIdView().text = entry.displayId
        holder.getJobTypeView().text = entry.category.title
        holder.getJobStateView().text = entry.jobState.title


        // A job in a hidden state shows no state badge.
        if(entry.jobState.isHidden) {
            holder.getJobStateView().visibility = View.GONE
        }else{
            holder.getJobStateView().visibility = View.VISIBLE
        }


        // The location row needs a non-empty location id, and the job field config must also allow
        // a customer location for this job's state.
        if( StringUtils.hasValue(entry.locationId) && permissions.hasCustomerLocation(entry.jobState)) {
            holder.getLocationContainer().visibility = View.VISIBLE
            holder.getLocationTitle().text = entry.locationId
        } else {
            holder.getLocationContainer().visibility = View.GONE
        }
        // LoginGuard receives two Actions: this one computes and shows the distance, and
        // JobCardHideListener just hides the row.
        LoginGuard.ifLoggedInElse(context,level,object : Action{
            override fun hideDistance() {


                //show distance

                val user = jobManager.getCurrentUser()
                // This reads the holder's item, which setItem already pointed at the final entry,
                // including any pending offline copy.
                val entry = holder.getItem()
                // user!! throws if there is no current user. The lat/lng !! calls below rely on
                // hasCoordinates and on the home location check.
                if(entry.hasLocationId() && entry.location.hasCoordinates() && user!!.homeLocation != null) {
                    holder.getDistanceContainer().visibility = View.VISIBLE
                    // The distance is treated as metres. Values over 1000 are shown in km, e.g.
                    // 2345.6 becomes "2.35 km", and others in metres, e.g. 850 becomes "850.00 m".
                    // String.format uses the device's default locale for the decimal separator.
                    val thousandMetres = (1000).toFloat()
                    val distanceToHome = LocationUtils.distance(entry.location.lat!!, entry.location.lng!!, user.homeLocation!!.lat!!, user.homeLocation!!.lng!!)

                    if(distanceToHome > thousandMetres) {
                        holder.getDistanceTitle().text = String.format("%.2f",(distanceToHome/thousandMetres)) + " km"
                    } else {
                        holder.getDistanceTitle().text = String.format("%.2f",distanceToHome) + " m"
                    }

                } else {
                    holder.getDistanceContainer().visibility = View.GONE
                }
            }

        },JobCardHideListener(holder))


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        // The parent is passed only for layout params. attachToRoot is false because RecyclerView
        // attaches the row itself.
        val view = inflater.inflate(R.layout.job_card,parent,false)
        return JobViewHolder(view)
    }


    /**
     * This is an inner class, so it reads the adapter's context, level, featureId, translator,
     * styleHelper and tinted icons.
     */
    inner class JobViewHolder(view: View) : ViewHolderBase(view) {
        /**
         * Set on every bind. Calling getItem before the first setItem throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var item : Job
        private val descriptionView : TextView
        private val timeView : TextView
        private val dateView : TextView
        private val monthView : TextView
        private val jobTypeView : TextView
        private val jobStateView : TextView
        private val locationContainer : View
        private val locationIconView : ImageView
        private val locationTitle : TextView
        private val distanceContainer : View
        private val distanceIconView : ImageView
        private val distanceTitle : TextView
        private val jobIdView : TextView
        private val jobIdLabel : TextView
        private val pendingSyncView : TextView
        private val separator : View
        private val verticalSeparator : View

        init {
            descriptionView = itemView.findViewById(R.id.description)
            timeView = itemView.findViewById(FacebookR.id.time)
            dateView = itemView.findViewById(R.id.date)
            monthView = itemView.findViewById(R.id.month)
            locationContainer = itemView.findViewById(R.id.location_container)
            locationIconView = itemView.findViewById(R.id.location)
            locationTitle = itemView.findViewById(R.id.location_title)
            distanceContainer = itemView.findViewById(R.id.distance_container)
            distanceIconView = itemView.findViewById(R.id.distance)
            distanceTitle = itemView.findViewById(R.id.distance_title)
            separator = itemView.findViewById(R.id.separator)
            verticalSeparator = itemView.findViewById(R.id.vertical_separator)
            jobIdView = itemView.findViewById(R.id.job_id)
            jobIdLabel = itemView.findViewById(R.id.job_id_label)
            jobTypeView = itemView.findViewById(R.id.job_type)
            jobStateView = itemView.findViewById(R.id.job_state)
            pendingSyncView = itemView.findViewById(R.id.pending_sync)
            // The label does not vary per job, so it is translated once when the holder is
            // created.
            jobIdLabel.text = translator.getString("jobs.labels.job_id")

            // getItem is read at click time, so the modal receives the most recent bind's job,
            // including a pending offline copy. It gets the level, the feature id, the job id and
            // the job's string form.
            itemView.setOnClickListener {
                val intent = Intent(context,WorkerJobModalActivity::class.java)
                val i = IntentBuilder(intent)
                i.withLevel(level)
                i.withString("feature_id",featureId)
                val job = getItem()
                i.withString("item_id",job.id)
                i.withString("item",job.toString())
                i.applyExtras()
                context.startActivity(intent)
            }
            bindStyle()
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getDescriptionView(): TextView {
            return descriptionView
        }

        fun getDistanceTitle(): TextView {
            return distanceTitle
        }

        fun getDistanceContainer(): View {
            return distanceContainer
        }

        fun getItem(): Job {
            return item
        }

        fun getJobIdView(): TextView {
            return jobIdView
        }

        fun getJobStateView(): TextView {
            return jobStateView
        }

        fun getJobTypeView(): TextView {
            return jobTypeView
        }

        fun getLocationTitle(): TextView {
            return locationTitle
        }

        fun getLocationContainer(): View {
            return locationContainer
        }

        fun getMonthView(): TextView {
            return monthView
        }

        fun getPendingSyncView(): TextView {
            return pendingSyncView
        }

        fun getTimeView(): TextView {
            return timeView
        }

        fun setItem(entry: Job) {
            item = entry
        }

        /**
         * Called once from init. It applies card styling to the text views and tints the icons and
         * separators with the theme's link colour.
         */
        fun bindStyle() {
            styleHelper.styleCardAll(itemView,Arrays.asList(descriptionView,timeView,dateView,monthView,
                    locationTitle,jobIdView,jobIdLabel,distanceTitle,pendingSyncView),ArrayList())
            styleHelper.styleOutlinedTextDark(jobStateView)
            jobIdLabel.setAlpha(0.5f)
            jobTypeView.setTextColor(styleHelper.accentColor())
            locationIconView.setImageBitmap(locationIcon)
            distanceIconView.setImageBitmap(homeIcon)
            separator.setBackgroundColor(styleHelper.linkColor())
            verticalSeparator.setBackgroundColor(styleHelper.linkColor())
            pendingSyncView.setTextColor(styleHelper.accentColor())

        }




    }






}
