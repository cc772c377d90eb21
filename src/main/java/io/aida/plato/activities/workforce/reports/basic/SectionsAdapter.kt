/*
 * Renders the groups of one report section as cards, each with a nested RecyclerView of columns. A
 * sectionType of 0 lays the columns out as a vertical list; any other type uses a grid with the
 * group's columnCount spans. The same sectionType is handed to ColumnsAdapter as its layoutMode,
 * so type 0 gives list rows and type 1 gives colored grid cells. A separator follows each card
 * except the last.
 */
package io.aida.plato.activities.workforce.reports.basic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Layout
import io.aida.plato.models.NotificationTemplate
import io.aida.plato.models.LayoutList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

class SectionsAdapter(private val context: Context, private val jobReportSections: LayoutList,
                      jobReport: NotificationTemplate, private val level:Level)
    :RecyclerView.Adapter<SectionsAdapter.SectionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context,level)

    override fun getItemCount(): Int {
        return jobReportSections.size
    }

    override fun onBindViewHolder(holder: SectionsAdapter.SectionViewHolder, position: Int) {
        val jobSection = jobReportSections[position]
        holder.bind(jobSection)

        // For example, sectionType 1 with columnCount 3 gives a three-column grid.
        // GridLayoutManager rejects a span count below 1, so non-list groups need a columnCount of
        // at least 1.
        if(jobSection.sectionType == 0) {
            holder.layoutManager = LinearLayoutManager(context)
        }else{
            holder.layoutManager = GridLayoutManager(context,jobSection.columnCount)
        }

        // A new columns adapter and layout manager are created on every bind. This matches the
        // rebuild-per-bind approach of ItemsAdapter.
        holder.columnsAdapter = ColumnsAdapter(context,jobSection.columns, jobSection.sectionType,level)
        holder.columnsView.layoutManager = holder.layoutManager
        holder.columnsView.adapter = holder.columnsAdapter
        holder.columnsView.setHasFixedSize(true)

        // With three groups, positions 0 and 1 show a separator and position 2 hides it. Both
        // branches are needed because holders are recycled.
        if(position != itemCount - 1){
            holder.separator.visibility = View.VISIBLE
        }else{
            holder.separator.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val itemRow = inflater.inflate(R.layout.job_report_section_card, parent, false)
        val sectionHolder = SectionViewHolder(itemRow)
        return sectionHolder
    }

    /**
     * bind is empty, so styling happens once in init and content is set in onBindViewHolder.
     */
    inner class SectionViewHolder(itemView: View) : ViewHolderBase(itemView) {

        val card = itemView.findViewById<View>(R.id.card)!!
        val separator = itemView.findViewById<View>(R.id.sep)!!
        val columnsView = itemView.findViewById<RecyclerView>(R.id.report_sections)!!

        var layoutManager: RecyclerView.LayoutManager? = null
        var columnsAdapter: ColumnsAdapter? = null

        init {
           setupStyle()
        }

        fun bind(jobSection: Layout) {

        }

        fun setupStyle(){
            // The card uses the primary card style, and the separator is painted in the theme's
            // link color.
            styler.applyPrimaryCard(card)
            separator.setBackgroundColor(styler.linkColor())
        }
    }

}
