package io.aida.plato.exhibitor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.activities.nunify.exhibitors.ExhibitorModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.ExhibitorList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/**
 * Exhibitor cards (cover, logo, name) of the classic exhibitors list, filtered by the search text.
 * A tap opens the exhibitor's page with the exhibitor and the feature id as extras.
 */
internal class ExhibitorsAdapter(
        private val context: Context,
        exhibitors: ExhibitorList,
        listener: AdapterListener,
        layout: View,
        private val level: Level,
        private val featureId: String
) : FilterableListAdapter<Exhibitor, ExhibitorsAdapter.ExhibitorViewHolder>(context, level, exhibitors, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExhibitorViewHolder {
        return ExhibitorViewHolder(inflater.inflate(R.layout.nunify_exhibitor_listing_item, parent, false))
    }

    override fun onBindViewHolder(holder: ExhibitorViewHolder, position: Int) {
        val exhibitor = getVisibleItems()[position]
        holder.exhibitor = exhibitor
        holder.title.text = exhibitor.companyDisplayName
        holder.cover.setCover(exhibitor.companyCover)
        if (StringUtils.isNotEmpty(exhibitor.companyTagline)) {
            Picasso.get().load(exhibitor.companyTagline).into(holder.logo)
        } else {
            holder.logo.setImageDrawable(null)
        }
    }

    inner class ExhibitorViewHolder(view: View) : ViewHolderBase(view) {
        val cover: CoverImageView = itemView.findViewById(R.id.cover)
        val logo: ImageView = itemView.findViewById(R.id.logo_image)
        val title: TextView = itemView.findViewById(R.id.title)
        var exhibitor: Exhibitor? = null

        init {
            themer.styleCard(itemView.findViewById(R.id.card), listOf(title), ArrayList())
            itemView.setOnClickListener {
                val current = exhibitor ?: return@setOnClickListener
                val intent = Intent(context, ExhibitorModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.setLevel(level)
                builder.putExtra("exhibitor", current.toString())
                builder.putExtra("feature_id", featureId)
                builder.apply()
                context.startActivity(intent)
            }
        }
    }
}
