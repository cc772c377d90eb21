/*
 * RecyclerView adapter that lists offline contacts from an AttendeeList under sticky letter
 * headers. Each row shows the contact's sortName; tapping it opens ShowOfflineContactModalActivity
 * with the contact's data and feature context. Header ids come from the list's letter index, so
 * rows with equal ids share one header, whose text is the first character of sortName. Both view
 * holders style themselves once, at creation, through a single ColorTheme shared by the adapter.
 */
package io.aida.plato.activities.offline_contacts

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Contact
import io.aida.plato.models.AttendeeList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.IntentBuilder
import java.util.Arrays

class OfflineContactsAdapter(private val context: Context, private val offlineContacts: AttendeeList, private val layout: View,
                     private val level: Level, private val featureId: String
): RecyclerView.Adapter<OfflineContactsAdapter.OfflineContactViewHolder>(),
    StickyHeaderAdapter<OfflineContactsAdapter.HeaderViewHolder> {
    private val inflater = LayoutInflater.from(context)
    /**
     * Built once per adapter and shared by every row and header holder for styling.
     */
    private val cardRenderer: ColorTheme = ColorTheme(context, level)

    init {
        // the returned organisation is not used here
        OrganisationRepository(context, level).currentOrganisation
    }

    override fun getItemCount(): Int = offlineContacts.size

    /**
     * The header decoration groups rows whose ids are equal, so all contacts with the same letter
     * index sit under one header.
     */
    override fun getHeaderId(position: Int): Long {
        return offlineContacts.getLetterIndex(position).toLong()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        // Every element must be a Contact; anything else throws ClassCastException here and in
        // onBindViewHolder.
        val offlineContact = offlineContacts[position] as Contact
        // sortName must not be empty; [0] throws on an empty string.
        val headerText = offlineContact.sortName[0].toString()
        headerViewHolder.titleView.text = headerText
    }

    override fun onBindViewHolder(holder: OfflineContactViewHolder, position: Int) {
        val offlineContact = offlineContacts[position] as Contact
        // The bound contact is kept on the holder because the click listener, set once, reads it
        // at tap time. This lets recycled rows open the contact they show now.
        holder.contact = offlineContact
        val name=holder.itemView.findViewById<TextView>(R.id.name)
        name.text = offlineContact.sortName
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineContactViewHolder {
        val itemView = inflater.inflate(R.layout.offline_contact_item, parent, false)
        return OfflineContactViewHolder(itemView)
    }

    inner class OfflineContactViewHolder(itemView: View): ViewHolderBase(itemView) {
        var contact: Contact? = null

        init {
            itemView.setOnClickListener {
                val launchIntent = Intent(context, ShowOfflineContactModalActivity::class.java)
                IntentBuilder(launchIntent).apply {
                    setLevel(level)
                    putString("feature_id", featureId)
                    // timestamp must be non-null; its Int value is sent as "database_id".
                    putInt("database_id", contact!!.timestamp!!.toInt())
                    putString("offline_contact", contact!!.toString())
                }.build()
                // The activity is started with launchIntent itself, not with the value build()
                // returns.
                context.startActivity(launchIntent)
            }
            setupCard()
        }

        fun setupCard() {
            val nameCard = itemView.findViewById<RelativeLayout>(R.id.name_card)
            val nameView = itemView.findViewById<TextView>(R.id.name)
            // The name card and its text are styled with the theme; the empty list is passed as
            // the third argument.
            cardRenderer.styleCardAll(nameCard, listOf(nameView), emptyList())

        }
    }
    inner class HeaderViewHolder(itemView: View): ViewHolderBase(itemView) {
        val titleView: TextView = itemView.findViewById<View>(com.facebook.R.id.title) as TextView

        init {
            setupStickyHeader()
        }

        fun setupStickyHeader() {
            // The header background and title text get the theme's secondary styling; the empty
            // list is passed as the second argument.
            cardRenderer.styleSecondaryWithText(itemView, arrayListOf(), Arrays.asList(titleView))
        }
    }
}
