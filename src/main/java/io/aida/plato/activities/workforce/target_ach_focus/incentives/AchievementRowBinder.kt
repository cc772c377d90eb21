/*
 * Fills one recycled target-achievement list row from a JobTransitionStats. It sets the name,
 * target and actual texts and a two-decimal percentage, and drives a progress bar tinted with the
 * row's heat colour. It is passed to CardElement as the row binder in
 * TargetAchievementCard.setupList.
 */
package io.aida.plato.activities.workforce.target_ach_focus.incentives

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.otaliastudios.elements.Presenter
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.JobTransitionStats
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

internal object AchievementRowBinder : Function3<View, Presenter.Holder,JobTransitionStats,Unit> {
    override fun invoke(view: View, holder: Presenter.Holder, field: JobTransitionStats) {
        val itemView = holder.itemView
        // The breakdown link is hidden first because holders are reused, so a row without a
        // histogram must not keep the link that an earlier row showed; the histogram check below
        // turns it back on.
        itemView.findViewById<TextView>(ResourceIds.target_ach_list_achievement_view_breakdown).visibility = View.GONE
        itemView.findViewById<TextView>(ResourceIds.target_ach_list_achievement_label).text = field.fieldName
        itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_target_value).text = field.formattedPrimaryValue
        itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_actual_value).text = field.formattedSecondaryValue
        // A null percentage counts as 0. For example, 87.456 is shown as "87.46 %" and sets
        // progress 87, because toInt truncates toward zero.
        val percentageChange: Float = field.percentageChange?.toFloat() ?: 0f
        itemView.findViewById<TextView>(ResourceIds.target_ach_list_ach_percentage).text = "%.2f".format(percentageChange) + " %"
        itemView.findViewById<MaterialProgressBar>(ResourceIds.target_ach_list_ach_progress).progress = percentageChange.toInt()
        itemView.findViewById<MaterialProgressBar>(ResourceIds.target_ach_list_ach_progress).supportProgressTintList = ColorStateList.valueOf(field.heatColor)
        // the breakdown link is only shown when there is a histogram to show
        if(!field.histogram.isEmpty()) {
            itemView.findViewById<TextView>(ResourceIds.target_ach_list_achievement_view_breakdown).visibility = View.VISIBLE
        }
    }

}
