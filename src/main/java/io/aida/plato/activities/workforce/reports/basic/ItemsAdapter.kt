/*
 * Renders the top level of a job report as cards, one per JobSection. Each card holds a nested
 * RecyclerView whose SectionsAdapter renders the section's groups, and each of those in turn
 * renders its columns through ColumnsAdapter. Footer sections show a localized summary title. A
 * tap anywhere inside a card's nested list opens a job detail activity for that section's job. The
 * activity is the worker or the customer variant, chosen by jobConfiguration.isWorker, and it
 * receives the level, feature id and job id.
 */
package io.aida.plato.activities.workforce.reports.basic

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.activities.workforce.CustomerJobModalActivity
import io.aida.plato.activities.workforce.WorkerJobModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobSection
import io.aida.plato.models.JobSectionList
import io.aida.plato.models.NotificationTemplate
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.UserApi
import io.aida.plato.ui.recycler.RecyclerItemClickListener
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

class ItemsAdapter(private val context: Context, private val jobReportItems: JobSectionList,
                   private val jobReport: NotificationTemplate, private val level:Level,
                   private val featureId : String, private val jobConfiguration: JobConfig)
    :RecyclerView.Adapter<ItemsAdapter.ItemViewHolder>() {


    private val inflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context,level)

    override fun getItemCount(): Int {
        return jobReportItems.size
    }

    override fun onBindViewHolder(holder: ItemsAdapter.ItemViewHolder, position: Int) {
        val jobSection = jobReportItems[position]

        // The summary title appears only for footer items. Other items hide it.
        if(jobSection.isFooter){
            val labelProvider = LocalizedStringProvider(context,level)
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = labelProvider.getString("job_reports.labels.summary")
        }else{
            holder.titleView.visibility = View.GONE
        }

        // The click listener installed in init reads this field at tap time, so it always acts on
        // the section most recently bound to this holder.
        holder.item = jobSection

        // The layout manager and the SectionsAdapter are created anew on every bind. The nested
        // list is rebuilt for each section rather than reused.
        holder.layoutManager = LinearLayoutManager(context)
        holder.sectionAdapter = SectionsAdapter(context,jobSection.groups,jobReport,level)
        holder.sectionsView.layoutManager = holder.layoutManager
        holder.sectionsView.adapter = holder.sectionAdapter
        holder.sectionsView.setHasFixedSize(true)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemRow = inflater.inflate(R.layout.job_report_item_card, parent, false)
        val sectionHolder = ItemViewHolder(itemRow)
        return sectionHolder
    }


    inner class ItemViewHolder(itemView: View) : ViewHolderBase(itemView) {

        var item: JobSection? = null

        val card = itemView.findViewById<View>(R.id.card)!!
        val titleView = itemView.findViewById<TextView>(R.id.title)!!

        val sectionsView = itemView.findViewById<RecyclerView>(R.id.report_sections)!!
        var layoutManager: RecyclerView.LayoutManager? = null
        var sectionAdapter: SectionsAdapter? = null

        init {

            // Hidden by default. onBindViewHolder shows it only for footer sections.
            titleView.visibility = View.GONE

            setupStyle()

            // The listener sits on the nested list, so a tap on any inner row counts as a tap on
            // the whole card. The row position is ignored, and the card's jobId decides the
            // target.
            sectionsView.addOnItemTouchListener(
                    RecyclerItemClickListener(context,sectionsView,object: RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            // item is set in onBindViewHolder, and the !! assumes a tap only
                            // happens after the holder has been bound.
                            val jobSection = item!!
                            // Sections without a jobId, such as a summary footer, are not
                            // clickable.
                            if(StringUtils.hasText(jobSection.jobId)){
                                UserApi(context,level).currentUser
                                val intent: Intent
                                if(jobConfiguration.isWorker){
                                    intent = Intent(context, WorkerJobModalActivity::class.java)
                                }else{
                                    intent = Intent(context, CustomerJobModalActivity::class.java)
                                }

                                // The builder adds the level, "feature_id" and "item_id" extras
                                // for the detail activity.
                                val builder = IntentBuilder(intent)
                                builder.putLevel(level)
                                builder.putString("feature_id",featureId)
                                builder.putString("item_id",item!!.jobId)
                                builder.build()
                                context.startActivity(intent)
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }

                    })
            )


        }

        fun setupStyle(){
            // Only the title is styled as card text, and the second list is left empty.
            styler.styleCardAll(card,object: ArrayList<TextView>(){
                init{
                    add(titleView)
                }
            },ArrayList<TextView>())
        }

    }

}
