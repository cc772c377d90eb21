/*
 * Binds each saved contact of a My Contacts feature to a user_card row showing name, notes,
 * designation, company and avatar. Each ContactViewHolder remembers the UserNote it last showed.
 * Its click listener, set once when the holder is created, opens AddContactModalActivity with that
 * contact, the feature id and the level.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.UserNoteList
import io.aida.plato.models.UserNote
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.image.AvatarLoader

/**
 * Lists the saved contacts of a My Contacts feature as user cards, with the contact's notes under
 * the name. Tapping a contact opens it in AddContactModalActivity to edit its notes and tags.
 */
class ContactsAdapter(private val activity: Activity,
                      private val contacts: UserNoteList,
                      private val level: Level,
                      private val featureId: String,
                      private val localiser: LocalizedStringProvider) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val themer = ColorTheme(activity, level)
    private val avatarLoader = AvatarLoader()

    /**
     * The count and rows come straight from contacts, so a change to that list shows only after
     * the adapter is notified.
     */
    override fun getItemCount(): Int = contacts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(inflater.inflate(R.layout.user_card, parent, false))
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    inner class ContactViewHolder(view: View) : ViewHolderBase(view) {
        private val imageView: AvatarView = view.findViewById(R.id.image)
        private val nameView: TextView = view.findViewById(R.id.name)
        private val statusView: TextView = view.findViewById(R.id.status)
        private val designationView: TextView = view.findViewById(R.id.designation)
        private val companyView: TextView = view.findViewById(R.id.company)
        /**
         * Null until the first bind; a recycled holder is rebound, so a tap opens the contact the
         * row shows now.
         */
        private var contact: UserNote? = null

        init {
            // Theme styling runs once per holder, not on every bind.
            themer.styleCardWithText(itemView, listOf(statusView, designationView, companyView), listOf(nameView))
            itemView.setOnClickListener {
                // A tap before any bind does nothing.
                val selected = contact ?: return@setOnClickListener
                val intent = Intent(activity, AddContactModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                // The contact travels as its string form under "contact", with "feature_id" beside
                // it.
                builder.putString("contact", selected.toString())
                builder.putString("feature_id", featureId)
                builder.build()
                activity.startActivity(intent)
            }
        }

        fun bind(note: UserNote) {
            contact = note
            val user = note.user
            nameView.text = user.fullName
            // The status line holds the contact's notes, not a status of the user.
            statusView.text = note.notes
            designationView.text = user.designation
            companyView.text = user.company
            // The avatar comes from the user's photo URL, with the display name passed along.
            avatarLoader.loadImage(imageView, user.photoUrl, user.displayName)
        }
    }
}
