/*
 * Binds an AnnouncementList to RecyclerView cards, one card per entry, each with a title and a
 * content text view. Each card is themed once when its holder is created, and binding only sets
 * texts and visibility, hiding a view whose text is empty.
 */
package io.aida.plato.info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.ColorTheme
import io.aida.plato.models.Announcement
import io.aida.plato.models.AnnouncementList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils

class SectionAdapter(context: Context, private val sections: AnnouncementList, private val themer: ColorTheme):
        RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Styling runs in init, so it happens once per created holder and is not repeated when a
     * recycled holder is rebound.
     */
    inner class SectionViewHolder(itemView: View, themer: ColorTheme): RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)
        val contentView: TextView = itemView.findViewById(R.id.content)
        init {
            themer.styleCardAll(itemView, listOf(contentView), listOf(titleView))
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(sectionViewHolder: SectionViewHolder, position: Int) {

        // The cast throws if an entry is not an Announcement.
        val section = sections[position] as Announcement
        val title = section.title
        // Visibility is set in both branches because a recycled holder may still carry the hidden
        // state from an earlier position.
        if (StringUtils.isEmpty(title)) {
            sectionViewHolder.titleView.visibility = View.GONE
        } else {
            sectionViewHolder.titleView.visibility = View.VISIBLE
            sectionViewHolder.titleView.text = title
        }
        val content = section.content
        if (StringUtils.isEmpty(content)) {
            sectionViewHolder.contentView.visibility = View.GONE
        } else {
            sectionViewHolder.contentView.visibility = View.VISIBLE
            sectionViewHolder.contentView.text = content
        }
    }

    override fun onCreateViewHolder(vg: ViewGroup, i: Int): SectionViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val view = inflater.inflate(R.layout.tab_section_card, vg, false)
        return SectionViewHolder(view, themer)
    }
}
