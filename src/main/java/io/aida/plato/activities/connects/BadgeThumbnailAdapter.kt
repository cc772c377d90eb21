/*
 * Shows badges as image-only thumbnails inside a themed card, with no click handling. Each holder
 * applies the card style once, when it is created. Binding only loads the badge image, using the
 * bundled sponsors drawable when the URL is blank. The inflater and theme are set in the init
 * block from the constructor's context and level, before any holder is created.
 */
package io.aida.plato.activities.connects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Badge
import io.aida.plato.models.BadgeList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils

class BadgeThumbnailAdapter(private val context: Context, private val badges: BadgeList, private val level: Level) :
    RecyclerView.Adapter<BadgeThumbnailAdapter.ThumbnailViewHolder>() {
    private val inflater: LayoutInflater
    private val viewHelper: ColorTheme

    inner class ThumbnailViewHolder(view: View) : ViewHolderBase(view) {
        val image: ImageView
        private val profileCard: RelativeLayout

        init {
            image = view.findViewById(R.id.image)
            profileCard = itemView.findViewById(R.id.profile_card)
            // The card style is applied once per holder at creation, so it is not reapplied when
            // the holder is rebound to another badge.
            bindCard()
        }

        fun bindCard() {
            viewHelper.applyCardStyle(profileCard)
        }

        // Thumbnails keep no reference to the badge.
        fun setBadge(badge: Badge) {}
    }

    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val badge: Badge = badges.get(position)
        holder.setBadge(badge)
        // A blank URL loads the sponsors drawable so a recycled view does not keep showing another
        // badge's image.
        if (StringUtils.isNotBlank(badge.imageUrl)) {
            Picasso.get()
                .load(badge.imageUrl)
                .into(holder.image)
        } else {
            Picasso.get()
                .load(R.drawable.sponsors)
                .into(holder.image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view: View = inflater!!.inflate(R.layout.badge_thumbnail_item, parent, false)
        return ThumbnailViewHolder(view)
    }

    /**
     * This runs during construction, so viewHelper is ready before the first onCreateViewHolder
     * builds a holder that uses it.
     */
    init {
        inflater = LayoutInflater.from(context)
        viewHelper = ColorTheme(context, level)
    }
}
