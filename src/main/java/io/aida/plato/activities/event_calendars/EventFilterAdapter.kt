/*
 * Shows event categories and then locations as rows the user can tick, under two sticky headers,
 * and records which ones are picked. Each section shows at most four rows until its "more" row is
 * tapped. That tap flips an expanded flag and redraws everything. Tapping a row adds it to or
 * removes it from the selected lists. Those lists start as the ones passed in and are edited in
 * place, until clearFilters swaps in empty lists. The host reads the picks back through the two
 * getters.
 */
package io.aida.plato.activities.event_calendars

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.EventCategory
import io.aida.plato.models.EventCategoryList
import io.aida.plato.models.NamedLocation
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.EventList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import java.util.Arrays

class EventFilterAdapter(private val context: Context, events: EventList, level: Level, featureId: String, filteredLocations: NamedLocationList, filteredCategories: EventCategoryList) : RecyclerView.Adapter<EventFilterAdapter.ItemViewHolder>(), StickyHeaderAdapter<EventFilterAdapter.HeaderViewHolder> {
    private val styler: ColorTheme = ColorTheme(context, level)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Categories come from the event list's tracks; the non-null assertion throws at construction
     * if there are none.
     */
    private val categories: EventCategoryList = events.getTracks()!!
    private val locations: NamedLocationList = events.getLocations()
    private val strings: LocalizedStringProvider = LocalizedStringProvider(context, level)
    /**
     * This is the caller's own list object, not a copy, so each tap below also changes the
     * caller's list.
     */
    private var selectedLocations: NamedLocationList = filteredLocations
    private var selectedCategories: EventCategoryList = filteredCategories
    private var categoriesExpanded: Boolean = false
    private var locationsExpanded: Boolean = false

    private val categoryCount: Int
        get() {
            val size = categories.size
            // While collapsed the section is capped at four rows, so 6 categories give 4 rows and
            // 3 give 3; once expanded every category counts.
            return if (!categoriesExpanded && size > 4) 4 else size
        }

    private val locationCount: Int
        get() {
            val size = locations.size
            return if (!locationsExpanded && size > 4) 4 else size
        }

    override fun getItemCount(): Int {
        // Rows run categories first, then locations. For example, 6 categories and 3 locations
        // while collapsed give 4 + 3 = 7 rows: positions 0–3 are categories and 4–6 are locations.
        return categoryCount + locationCount
    }

    override fun getHeaderId(i: Int): Long {
        // The sticky header library groups consecutive rows that share an id under one header, so
        // category rows get id 1 and location rows id 2.
        return if (i < categoryCount) 1L else 2
    }

    fun clearFilters() {
        // New empty lists replace the old ones rather than clearing them, so the lists handed in
        // at construction keep their entries.
        selectedLocations = NamedLocationList()
        selectedCategories = EventCategoryList()
        notifyDataSetChanged()
    }

    fun getSelectedCategories(): EventCategoryList {
        return selectedCategories
    }

    fun getSelectedLocations(): NamedLocationList {
        return selectedLocations
    }

    /**
     * The expanded flags are only ever set to true here, so a section cannot collapse again;
     * notifyDataSetChanged is needed because the row count changes.
     */
    fun expandCategories() {
        categoriesExpanded = true
        notifyDataSetChanged()
    }

    fun expandLocations() {
        locationsExpanded = true
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolderParam: HeaderViewHolder, i: Int) {
        // Headers use the same split as the rows, so the position passed in decides which label is
        // shown.
        if (i < categoryCount) {
            headerViewHolderParam.titleView.text = strings.getString("agenda_filter.labels.categories")
        } else {
            headerViewHolderParam.titleView.text = strings.getString("agenda_filter.labels.locations")
        }
        headerViewHolderParam.bindContent()
    }

    override fun onBindViewHolder(itemViewHolderParam: ItemViewHolder, position: Int) {
        val numCategories = categoryCount
        // Holders are recycled, so the "more" label is hidden first and shown again only on the
        // last capped row of a section.
        itemViewHolderParam.moreView.visibility = View.GONE
        if (position < numCategories) {
            val category = categories[position]
            itemViewHolderParam.titleView.text = category.title
            itemViewHolderParam.category = category
            // Only one of category or location is non-null; the click handlers use that to tell
            // which section the row belongs to.
            itemViewHolderParam.location = null
            if (selectedCategories.contains(category)) {
                itemViewHolderParam.selectedIcon.visibility = View.VISIBLE
            } else {
                itemViewHolderParam.selectedIcon.visibility = View.INVISIBLE
            }
            // The "more" label goes on the last visible category row only while collapsed and only
            // when rows are hidden. With 6 categories it appears at position 3, since 4 differs
            // from 6.
            if (!categoriesExpanded && position == numCategories - 1 && numCategories != categories.size) {
                itemViewHolderParam.moreView.visibility = View.VISIBLE
            }
        } else {
            // Location positions are offset by the category rows, so with 4 category rows,
            // position 5 maps to locations[1].
            val location = locations[position - numCategories]
            itemViewHolderParam.titleView.text = location.title
            itemViewHolderParam.location = location
            itemViewHolderParam.category = null
            if (selectedLocations.contains(location)) {
                itemViewHolderParam.selectedIcon.visibility = View.VISIBLE
            } else {
                itemViewHolderParam.selectedIcon.visibility = View.INVISIBLE
            }
            val numLocations = locationCount
            // The last location row sits at numCategories + numLocations − 1, for example 4 + 4 −
            // 1 = 7.
            if (!locationsExpanded && position == numCategories + numLocations - 1 && numLocations != locations.size) {
                itemViewHolderParam.moreView.visibility = View.VISIBLE
            }
        }
        itemViewHolderParam.bindContent()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.event_filter_item, viewGroup, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : ViewHolderBase(itemView) {
        internal var location: NamedLocation? = null
        internal var category: EventCategory? = null
        internal val titleView: TextView = itemView.findViewById(R.id.title)
        internal val moreView: TextView = itemView.findViewById(R.id.more)
        internal val cardView: View = itemView.findViewById(R.id.card)
        internal var selectedIcon: ImageView = itemView.findViewById(R.id.selected)
        internal val separator: View = itemView.findViewById(R.id.card_separator)

        init {

            moreView.visibility = View.GONE

            // A tap toggles membership and updates the tick icon directly, without notifying the
            // adapter. The values are copied to locals first so the null checks hold for the whole
            // handler.
            itemView.setOnClickListener {
                val category = category
                val location = location
                if (category != null) {
                    if (selectedCategories.contains(category)) {
                        selectedCategories.remove(category)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        selectedCategories.add(category)
                        selectedIcon.visibility = View.VISIBLE
                    }
                } else {
                    // Any row without a category is treated as a location row, and the non-null
                    // assertion when adding relies on that.
                    if (selectedLocations.contains(location)) {
                        selectedLocations.remove(location)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        selectedLocations.add(location!!)
                        selectedIcon.visibility = View.VISIBLE
                    }
                }
            }
            // This expands whichever section the row belongs to; because of the redraw, the label
            // then vanishes from every row.
            moreView.setOnClickListener {
                if (location != null) {
                    expandLocations()
                } else {
                    expandCategories()
                }
            }

        }

        fun bindContent() {
            styler.styleCardAll(cardView, Arrays.asList(titleView), ArrayList())
            styler.styleCardAll(moreView, Arrays.asList(moreView), ArrayList())
            // The tick bitmap is re-tinted with the theme's link colour on every bind.
            val bitmap = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, styler.linkColor())
            separator.setBackgroundColor(styler.linkColor())
            selectedIcon.setImageBitmap(bitmap)
        }
    }

    inner class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
        internal val titleView: TextView = itemView.findViewById(R.id.title)

        fun bindContent() {
            // Header cards are styled with the same theme as the item rows.
            styler.styleCard(itemView, Arrays.asList(titleView), ArrayList())
        }
    }

}
