/*
 * Lists contact tags (Banner items), each with a thumbnail and a title, and dims unselected tags
 * to half opacity. The selection is a BannerList shared by reference with the caller. When
 * multiSelect is false, tapping a card adds or removes its tag, passes the list to
 * AddContactFragment.setSelectedTags and rebinds every row. Each ViewHolder keeps the tag last
 * bound to it, so its click handler knows which tag to toggle.
 */
package io.aida.plato.activities.my_contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Banner
import io.aida.plato.models.BannerList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils
import java.util.Arrays

class ContactTagAdapter(private val context: Context,
                        private val myContactTags: BannerList,
                        selectedTags: BannerList,
                        private val level: Level,
                      private val addContactFragment: AddContactFragment,
                        private val multiSelect: Boolean) : RecyclerView.Adapter<ContactTagAdapter.ViewHolder>() {

    private val inflater: LayoutInflater
    private val labelHelper: ColorTheme
    /**
     * The empty default is replaced in init by the caller's list.
     */
    private var selectedTags: BannerList = BannerList()

    init {
        // The caller's list is stored by reference. Toggles made here change that same BannerList
        // object.
        this.selectedTags = selectedTags
        inflater = LayoutInflater.from(context)
        // Used by each ViewHolder's applyTheme to style its card.
        labelHelper = ColorTheme(context, level)
    }


    override fun getItemCount(): Int {
        return myContactTags.size
    }

    override fun onBindViewHolder(holder: ContactTagAdapter.ViewHolder, position: Int) {

        // The cast throws if the list holds anything other than a Banner.
        val tag = myContactTags[position] as Banner
        holder.tag = tag

        // A tag without an image URL shows the bundled sponsors drawable.
        if (StringUtils.isNotEmpty(tag.imageUrl)) {
            Picasso.get().load(tag.imageUrl).into(holder.image)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.image)
        }

        holder.title.text = tag.title

        // Alpha is set again on every bind, so a recycled holder never keeps the opacity of the
        // tag it showed before.
        if (selectedTags.contains(tag)) {
            holder.card.alpha = 1f
        } else {
            holder.card.alpha = 0.5f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactTagAdapter.ViewHolder {

        val view = inflater.inflate(R.layout.my_contact_tag_thumbnail_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : ViewHolderBase(itemView) {

        val image: ImageView
        /**
         * Null until the first bind, then replaced on each bind as the holder is recycled.
         */
        var tag: Banner? = null
        val card: RelativeLayout
        val title: TextView

        init {

            image = itemView.findViewById(R.id.image)
            card = itemView.findViewById(R.id.profile_card)
            title = itemView.findViewById(R.id.title)

            // Styling runs once per holder at creation, not on each bind.
            applyTheme()

            card.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Taps change the selection only when multiSelect is false; otherwise a click
                    // does nothing.
                    if (!multiSelect) {
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag)
                        } else {
                            // contains and remove accept the nullable tag, but add needs it
                            // non-null, so tag!! throws if the card is tapped before any bind.
                            selectedTags.add(tag!!)
                        }

                        addContactFragment.setSelectedTags(selectedTags)

                        // Rebinding every row updates all the alphas from the shared list, not
                        // just the one on the tapped card.
                        notifyDataSetChanged()
                    }
                }
            })
        }

        override fun applyTheme() {

            labelHelper.styleCardAll(card, Arrays.asList(title), ArrayList<TextView>())
        }
    }
}
