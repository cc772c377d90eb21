/*
 * Backs a RecyclerView that lists sponsors grouped into categories, each group under a sticky
 * header. Adapter positions are flat across all groups. The SponsorGroupList in filteredCategories
 * turns a flat position into a group (categoryIndexOf) or a sponsor (itemAt), so item count,
 * header ids and binding must all read the same list. filterSponsors swaps in a newly filtered
 * list and redraws everything. Tapping a row starts SponsorModalActivity with the sponsor's string
 * form under the key "sponsor", which is the same key SponsorDetailFragment parses from its
 * arguments.
 */
package io.aida.plato.activities.sponsors

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.models.SponsorGroupList
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.SponsorGroup
import io.aida.plato.models.WorkExperience
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import java.util.Arrays

class SponsorsAdapter(
    private val context: Context,
    private val sponsorCategories: SponsorGroupList,
    private val level: Level
) : RecyclerView.Adapter<SponsorsAdapter.SponsorViewHolder>(),
    StickyHeaderAdapter<SponsorsAdapter.HeaderViewHolder> {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * What the list shows. Each filter replaces it with a new SponsorGroupList rather than changing it
     * in place.
     */
    private var filteredCategories: SponsorGroupList
    private val styler: ColorTheme
    private val config: PlatoApp

    /**
     * Counts sponsors across all groups in the current filtered list, not the number of groups.
     */
    override fun getItemCount(): Int {
        return filteredCategories.totalItemCount()
    }

    /**
     * Rows in the same group return the same id, so they share one sticky header. A group whose id
     * is null maps to 0, so all such groups share a header.
     */
    override fun getHeaderId(position: Int): Long {
        val sponsorCategory = filteredCategories.get(filteredCategories.categoryIndexOf(position)) as SponsorGroup
        return sponsorCategory.id?.hashCode()?.toLong() ?: 0
    }

    init {
        styler = ColorTheme(context, level)
        config = OrganisationRepository(context, level).getCurrentOrganisation()
        // Starts from a copy of every group, so the full list shows before any search is run.
        filteredCategories = SponsorGroupList(sponsorCategories.copyEmpty())
    }

    /**
     * When the given list is empty it falls back to all groups, then narrows whichever list was
     * chosen by searchText. A new list is assigned each time, so sponsorCategories itself stays
     * the same.
     */
    fun filterSponsors(filtered: SponsorGroupList, searchText: String) {
        if (filtered.isEmpty()) {
            filteredCategories = SponsorGroupList(sponsorCategories.copyEmpty())
        } else {
            filteredCategories = SponsorGroupList(filtered.copyEmpty())
        }
        filteredCategories = filteredCategories.filter2(searchText)
        // Filtering can change group boundaries and the item count at once, so the whole data set
        // is reported as changed.
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        val sponsorCategory = filteredCategories.get(filteredCategories.categoryIndexOf(position)) as SponsorGroup
        headerViewHolder.title.text = sponsorCategory.title
    }

    /**
     * Stores the sponsor on the holder so the click listener, which is set only once per holder,
     * opens the row that is bound now.
     */
    override fun onBindViewHolder(holder: SponsorViewHolder, position: Int) {
        val sponsor = filteredCategories.itemAt(position)
        holder.sponsor = sponsor

        //Cover images
        if (sponsor!!.cover.urls.size > 0) {
            // Only the first cover URL is shown. The cover card is hidden when the sponsor has no
            // URLs.
            holder.cardWithCover.visibility = View.VISIBLE
            val imageUrl = sponsor.cover.urls[0]
            val cover = Picasso.get().load(imageUrl)
            cover.placeholder(R.drawable.image_loading_placeholder)
            cover.into(holder.coverImage)
        } else {
            holder.cardWithCover.visibility = View.GONE
        }

        //Title and logo
        holder.cardWithNoCover.visibility = View.VISIBLE
        if (StringUtils.hasText(sponsor.logo)) {
            val logo = Picasso.get().load(sponsor.logo)
            logo.placeholder(R.drawable.image_loading_placeholder)
            logo.into(holder.logoImage)
        } else {
            // With no logo, the organisation placeholder loads through AspectImageTarget instead
            // of straight into the ImageView.
            val placeholder = Picasso.get().load(config.storeConfig.placeholder)
            placeholder.into(AspectImageTarget(context, holder.logoImage, false))
        }
        holder.titleNoCover.text = holder.sponsor!!.name
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorViewHolder {
        val view = inflater.inflate(R.layout.sponsor_item, parent, false)
        return SponsorViewHolder(view)
    }

    /**
     * A recycled holder keeps its views and listener and gets a new sponsor on each bind. Colours
     * are applied only once, when the holder is created.
     */
    inner class SponsorViewHolder(itemView: View) : ViewHolderBase(itemView) {
        var sponsor: WorkExperience? = null
        val cardWithCover: RelativeLayout
        val coverImage: ImageView
        val cardWithNoCover: RelativeLayout
        val titleNoCover: TextView
        val logoImage: ImageView
        val cardContainer: CardView
        fun applyColors() {
            cardContainer.setCardBackgroundColor(styler.clearColor())
            styler.styleCardAll(
                cardWithNoCover,
                ArrayList(), Arrays.asList(titleNoCover)
            )
        }

        init {
            cardWithCover = itemView.findViewById(R.id.card_with_cover)
            coverImage = itemView.findViewById(R.id.cover_image)
            cardWithNoCover = itemView.findViewById(R.id.card_with_no_cover)
            titleNoCover = itemView.findViewById(R.id.title_no_cover)
            logoImage = itemView.findViewById(R.id.logo_image_no_cover)
            cardContainer = itemView.findViewById<CardView>(R.id.container)
            // Reads this.sponsor when the tap happens, not when the listener is created. A tap
            // before the first bind would throw at the !!.
            itemView.setOnClickListener { v ->
                val intent = Intent(context, SponsorModalActivity::class.java)
                val intentBuilder: IntentBuilder = IntentBuilder(intent)
                intentBuilder.setLevel(level)
                intentBuilder.putString("sponsor", this.sponsor!!.toString())
                intentBuilder.build()
                context.startActivity(intent)
            }
            applyColors()
        }
    }

    /**
     * Header rows get the secondary text style once, at creation. Their title is replaced on each
     * header bind.
     */
    inner class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
        val title: TextView
        fun applyTitleStyle() {
            styler.styleSecondaryWithText(itemView, ArrayList(), Arrays.asList(title))
        }

        init {
            title = itemView.findViewById(R.id.title)
            applyTitleStyle()
        }
    }
}
