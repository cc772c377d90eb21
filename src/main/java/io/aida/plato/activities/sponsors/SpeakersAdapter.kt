/*
 * Binds each speaker in the list to a card with name, designation, company and avatar, and opens
 * the user modal for the bound speaker when the card is tapped. One theme and one avatar loader,
 * created with the adapter, serve every holder.
 */
package io.aida.plato.activities.sponsors

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.image.AvatarLoader

/**
 * Lists the speakers of an event as user cards. Tapping a speaker opens their profile.
 */
class SpeakersAdapter(private val context: Context,
                      private val speakers: UserList,
                      private val level: Level) : RecyclerView.Adapter<SpeakersAdapter.SpeakerViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Built from the adapter's context and level, so all cards share one theme.
     */
    private val themer = ColorTheme(context, level)
    private val avatarLoader = AvatarLoader()

    override fun getItemCount(): Int = speakers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerViewHolder {
        return SpeakerViewHolder(inflater.inflate(R.layout.user_card, parent, false))
    }

    override fun onBindViewHolder(holder: SpeakerViewHolder, position: Int) {
        holder.bind(speakers[position])
    }

    inner class SpeakerViewHolder(view: View) : ViewHolderBase(view) {
        private val imageView: AvatarView = view.findViewById(R.id.image)
        private val nameView: TextView = view.findViewById(R.id.name)
        private val designationView: TextView = view.findViewById(R.id.designation)
        private val companyView: TextView = view.findViewById(R.id.company)
        private var user: User? = null

        init {
            // Theme and click listener are set once per holder at creation; bind only changes the
            // content.
            themer.styleCardWithText(itemView, listOf(designationView, companyView), listOf(nameView))
            itemView.setOnClickListener {
                // Before the first bind no speaker is set, and the tap is ignored.
                val speaker = user ?: return@setOnClickListener
                val intent = Intent(context, UserModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                // The speaker goes to the modal as the string form of the User object under the
                // "user" extra, with the level attached by the same builder.
                builder.putExtra("user", speaker.toString())
                builder.build()
                context.startActivity(intent)
            }
        }

        /**
         * Every view is set on each bind, since recycled holders still show the previous speaker's
         * text and image.
         */
        fun bind(speaker: User) {
            user = speaker
            nameView.text = speaker.fullName
            designationView.text = speaker.designation
            companyView.text = speaker.company
            avatarLoader.loadImage(imageView, speaker.photoUrl, speaker.displayName)
        }
    }
}
