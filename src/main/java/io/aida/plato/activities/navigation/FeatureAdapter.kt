/*
 * Shows one tab row per entry of a FeatureList, with the entry's name, an icon drawn in a selected
 * or plain state, and an unread badge. The adapter keeps a single selectedPosition that its inner
 * view holders share. A click on a row stores that row's position, rebinds every row so only one
 * icon shows as selected, and posts a TabSelectedEvent on the default EventBus. Theme colours and
 * the font are applied once per holder when it is created, while the name, icon and badge are set
 * again on every bind.
 */
package io.aida.plato.activities.navigation

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.fragments.FeatureScreenFactory
import io.aida.plato.models.FeatureList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.NotificationsFeature
import io.aida.plato.util.Fonts

class FeatureAdapter(
    private val context:Context,
    private val features:FeatureList,
    private val level: Level
):RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    private val inflater:LayoutInflater = LayoutInflater.from(context)

    private val theme = ColorTheme(context, level)

    /**
     * The first row starts selected. Only row clicks change this value.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        val feature = features[position]
        // The click listener is created once per holder in init, so this field tells it which row
        // a recycled holder shows at the moment.
        holder.boundPosition = position

        holder.titleView.text = feature.name

        val selected = position == selectedPosition

        // The selected flag picks the icon variant. For example, with selectedPosition 2 only row
        // 2 passes true and every other row gets the plain icon.
        val bitmap = FeatureScreenFactory.getFeatureIcon(context,theme, feature, selected)

        holder.iconView.setImageBitmap(bitmap)

        // The unread state is read from the repository on each bind. feature.id must be non-null,
        // or the !! throws.
        if(NotificationsFeature(context, feature.id!!, level).getFromRepository().isUnread){
            holder.badgeView.visibility = View.VISIBLE
        }else{
            holder.badgeView.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = inflater.inflate(R.layout.nav_item_top_tab, parent, false)
        return FeatureViewHolder(view)
    }

    inner class FeatureViewHolder(itemView: View):ViewHolderBase(itemView){

        val titleView = itemView.findViewById<TextView>(com.facebook.R.id.text)
        val iconView = itemView.findViewById<ImageView>(com.facebook.R.id.icon)
        val badgeView = itemView.findViewById<View>(R.id.badge)

        var boundPosition = 0

        init{
            // Every row is rebound so the previously selected tab reverts to its plain icon. Then
            // a TabSelectedEvent carries the new position.
            itemView.setOnClickListener{
                selectedPosition = boundPosition
                notifyDataSetChanged()
                de.greenrobot.event.EventBus.getDefault().post(TabSelectedEvent(boundPosition))
            }

            bindTheme()
        }

        fun bindTheme(){


            itemView.setBackgroundColor(theme.fallbackColor())
            (badgeView.background as GradientDrawable).setColor(theme.iconColor())

            titleView.setTextColor(theme.iconColor())
            titleView.typeface = Fonts.primary(context)
        }
    }
}
