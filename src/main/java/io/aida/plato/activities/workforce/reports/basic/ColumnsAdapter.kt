/*
 * Binds each column of a report section to a card that shows a name and a value. layoutMode picks
 * the row layout: 0 inflates the list layout and any other value the grid layout. Only mode 1 also
 * applies the column's own background and text colors. SectionsAdapter passes its section type
 * here as layoutMode, so a section type of 2 gets grid cells without per-column colors.
 */
package io.aida.plato.activities.workforce.reports.basic

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.ReportColumn
import io.aida.plato.models.ReportColumnList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils
import java.util.Arrays

class ColumnsAdapter(private val context: Context, private val jobReportColumns: ReportColumnList, private val layoutMode: Int,
                     private val level:Level)
    :RecyclerView.Adapter<ColumnsAdapter.ColumnViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context,level)

    private val labelProvider = LocalizedStringProvider(context,level)

    override fun getItemCount(): Int {
        return jobReportColumns.size
    }

    override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
        val jobColumn = jobReportColumns[position]
        holder.bind(jobColumn)

        // Text sizes are reset on every bind. The name view can be enlarged to 16sp below, and a
        // recycled holder would otherwise keep that size for a column that has a name.
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
        holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f)

        // The base card style is applied again first, and then the column's colors override it
        // where they are given. textBackground is used as the text color of both the name and the
        // value.
        if(layoutMode == 1){

            holder.setupStyle()

            if(StringUtils.hasText(jobColumn.backgroundColor)) {
                holder.card.setBackgroundColor(styler.parseColor(jobColumn.backgroundColor))
            }

            if(StringUtils.hasText(jobColumn.textBackground)) {
                holder.nameView.setTextColor(styler.parseColor(jobColumn.textBackground))
                holder.valueView.setTextColor(styler.parseColor(jobColumn.textBackground))
            }

        }

        // A named column shows two lines: the name, then the localized display value. A column
        // without a name hides the value line and shows the display value in the name view at
        // 16sp.
        if(StringUtils.hasText(jobColumn.name)){
            holder.valueView.visibility = View.VISIBLE
            holder.nameView.text = jobColumn.name
            holder.valueView.text = jobColumn.getDisplayValue(labelProvider)
        }else{
            holder.valueView.visibility = View.GONE
            holder.nameView.text = jobColumn.getDisplayValue(labelProvider)
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnViewHolder {
        var itemRow:View
        if(layoutMode == 0) {
            itemRow = inflater.inflate(R.layout.job_report_column_list, parent, false)
        }else{
            itemRow = inflater.inflate(R.layout.job_report_column_grid, parent, false)
        }
        val sectionHolder = ColumnViewHolder(itemRow)
        return sectionHolder
    }

    /**
     * Each holder is styled once when it is created. bind does nothing, and all per-column work
     * happens in onBindViewHolder.
     */
    inner class ColumnViewHolder(itemView: View) : ViewHolderBase(itemView) {
        val card = itemView.findViewById<View>(R.id.card)!!
        val nameView = itemView.findViewById<View>(R.id.name) as TextView
        val valueView = itemView.findViewById<View>(R.id.value) as TextView

       init {
           setupStyle()
       }

       fun bind(jobColumn: ReportColumn) {

       }

        fun setupStyle(){
            val textViews = Arrays.asList<TextView>(nameView,valueView)
            // Both text views are styled as card text, with an empty second list.
            styler.styleCardAll(card,textViews,ArrayList<TextView>())
        }

   }
}
