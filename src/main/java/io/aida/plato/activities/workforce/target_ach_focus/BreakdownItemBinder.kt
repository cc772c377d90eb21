/*
 * Fills one breakdown list row from a map entry, showing the key as the label and the value run
 * through CurrencyFormatter as the amount.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import android.view.View
import android.widget.TextView
import com.otaliastudios.elements.Presenter
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.CurrencyFormatter

object BreakdownItemBinder {
    /**
     * The view parameter is not read; both text fields are looked up in the holder's item view.
     */
    fun onBind(view: View, holder: Presenter.Holder, field: MutableMap.MutableEntry<String, Int>) {
        holder.itemView.findViewById<TextView>(R.id.achievement_breakdown_list_item_label).text =
                field.key

        holder.itemView.findViewById<TextView>(R.id.achievement_breakdown_list_item_value).text =
                CurrencyFormatter.format(field.value)
    }
}
