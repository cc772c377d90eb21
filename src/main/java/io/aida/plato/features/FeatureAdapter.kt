/*
 * Lists the sub-features of a feature, each row showing an icon, a name and an unread badge. Each
 * bind stores the Feature on its holder, asks FeatureScreenFactory for its icon, styles the card
 * and sets the badge from a NotificationsFeature built for that feature's id. A tap passes the
 * stored feature to FeatureScreenFactory to build the intent that is then started.
 */
package io.aida.plato.features

import android.content.Context
import android.content.Intent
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
import io.aida.plato.models.Feature
import io.aida.plato.models.FeatureList
import io.aida.plato.repository2.NotificationsFeature
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import java.util.Arrays

class FeatureAdapter(private val context: Context, private val level: Level, private val subFeatures: FeatureList) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ColorTheme = ColorTheme(context, level)

    override fun getItemCount(): Int {
        // One row per sub-feature.
        return subFeatures.size
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        // The item is stored before use because onClick reads it later through the holder.
        holder.item = subFeatures[position]
        holder.imageView.setImageBitmap(FeatureScreenFactory.getFeatureIcon(context, helper, holder.item!!, true))
        holder.titleView.text = holder.item!!.name
        holder.applyStyle()
        // A new NotificationsFeature is built on every bind; the id assertion throws if a feature
        // has no id.
        val notificationsService = NotificationsFeature(context, holder.item!!.id!!, level)
        // Both branches set visibility, so a recycled row never keeps the badge of the feature it
        // showed before.
        if (notificationsService.getFromRepository().isUnread) {
            holder.badgeView.visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so the hidden badge takes no space in the row.
            holder.badgeView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val c = inflater.inflate(R.layout.feature_thumbnail, parent, false)
        return FeatureViewHolder(c)
    }

    inner class FeatureViewHolder(view: View) : ViewHolderBase(view), View.OnClickListener  {

        val imageView: ImageView = itemView.findViewById(R.id.image)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val badgeView: View = itemView.findViewById(R.id.badge)
        /**
         * Null until the first bind; onClick asserts it is set.
         */
        var item: Feature? = null

        init {
            itemView.setOnClickListener(this )
        }


        fun applyStyle() {
            helper.styleCard(itemView, ArrayList<TextView>(), Arrays.asList(titleView))
            (badgeView.background as GradientDrawable).setColor(helper.iconColor)
        }

        override fun onClick(v: View) {
            // The factory decides which screen opens, based on the bound feature and level.
            val intent = FeatureScreenFactory.createFeatureIntent(context, level, item!!)
            context.startActivity(intent)
        }
    }
}
