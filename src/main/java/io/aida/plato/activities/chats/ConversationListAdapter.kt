package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Conversation
import io.aida.plato.models.ConversationList
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Display
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader

/**
 * Shows conversations for the signed-in user with an unread badge, a mute marker and an avatar. It
 * requires a current user and throws during construction or binding if there is none.
 */
class ConversationListAdapter(private val context: Context, private val conversations: ConversationList, private val level: Level) : RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder>() {
    private var filteredConversations: ConversationList  = ConversationList()
    private var avatarLoader: AvatarLoader = AvatarLoader()
    private val inflater: LayoutInflater
    private val themer: ColorTheme
    /**
     * Both icons are assigned in init, which runs before any view holder exists. That order
     * matters because applyTheme reads them when each holder is constructed.
     */
    lateinit var okIcon: Bitmap
    lateinit var mutedIcon: Bitmap

    init {
        filteredConversations = conversations.copy()
        inflater = LayoutInflater.from(context)
        themer = ColorTheme(context, level)
        val organisationRepository = OrganisationRepository(context, level)
        organisationRepository.getCurrentOrganisation()
        okIcon = Display.setIconColor(context, R.drawable.modal_ok, themer.whiteColor());
        mutedIcon = Display.setIconColor(context, R.drawable.muted_black, themer.textOnCardColor);
        // Fails fast when no user is signed in
        UserApi(context, level).getCurrentUser()!!
    }

    override fun getItemCount(): Int {
        return filteredConversations.size
    }

    /**
     * An empty query shows every conversation again. Any other text keeps those that match
     * filterByText.
     */
    fun filter(s: String) {
        if (StringUtils.isEmpty(s)) {
            filteredConversations = conversations.copy()
        } else {
            filteredConversations = conversations.filterByText(s)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val conversation = filteredConversations[position]
        holder.conversation = conversation;
        val userId = CurrentUser.getUserId(context, level)!!
        val user = conversation.getOtherUser(userId)
        holder.bindUser(user)
        // The badge appears only when the count is above zero. INVISIBLE keeps its space, so
        // titles stay aligned between rows with and without a badge.
        if(conversation.unreadCount > 0){
            holder.itemView.findViewById<RelativeLayout>(ResourceIds.actions).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ResourceIds.unread).text = conversation.unreadCount.toString()
        } else {
            holder.itemView.findViewById<RelativeLayout>(ResourceIds.actions).visibility = View.INVISIBLE
        }
        holder.itemView.findViewById<TextView>(ResourceIds.name).text = conversation.getDisplayTitle(CurrentUser.getUserId(context, level)!!)

        // Groups use a fixed image URL with the title. One-to-one chats try the other user's photo
        // first, then the exhibitor email, then the bundled default picture.
        if (conversation.isGroup) {
            avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), "https://avatars.example/goo", conversation.title)
        } else {
            val exhibitor = conversation.exhibitor
            if (StringUtils.isNotEmpty(user?.photoUrl)) {
                avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), user?.photoUrl, user?.fullName)
            } else if (exhibitor != null && StringUtils.isNotEmpty(exhibitor!!.email)) {
                avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), exhibitor!!.email, user?.fullName)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(holder.itemView.findViewById<AvatarView>(ResourceIds.image))
            }
        }

        // The separator is hidden only under the last row of the filtered list. filter rebinds all
        // rows, so a row that stops being last shows its separator again.
        if (position == filteredConversations.size - 1) {
            (holder.itemView.findViewById<View>(ResourceIds.sep)).visibility = View.GONE
        } else {
            (holder.itemView.findViewById<View>(ResourceIds.sep)).visibility = View.VISIBLE
        }

        if (conversation.isMuted) {
            (holder.itemView.findViewById<ImageView>(ResourceIds.muted_image)).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(ResourceIds.muted_image).visibility = View.INVISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        val view = inflater.inflate(R.layout.conversations_item, parent, false)
        return ConversationViewHolder(view)
    }


    inner class ConversationViewHolder(private val view: View) : ViewHolderBase(view) {
        var conversation: Conversation? = null
        /**
         * applyTheme runs at construction, before any bind. It may only set styling common to
         * every row, not per-conversation state.
         */
        init {
            applyTheme()
            view.setOnClickListener {
                    val intent = Intent(context, ConversationModalActivity::class.java);

                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.setLevel(level)
                    // conversation is assigned in onBindViewHolder, so it is set before a tap can
                    // reach this handler.
                    intentBuilder.putExtra("conversation", conversation!!.toString())
                    intentBuilder.build()

                    context.startActivity(intent)
            }
        }

        fun bindUser(user: User?){

        }

        override fun applyTheme() {
            val noTheme = ArrayList<TextView>()
            val nameText = listOf(itemView.findViewById<TextView>(ResourceIds.name))
            themer.styleCardAll(view, noTheme, nameText)
            itemView.findViewById<View>(ResourceIds.sep).setBackgroundColor(Display.withAlpha(themer.textOnCardColor, 0.1F))
            (itemView as CardView).setCardElevation(0F)
            (itemView.findViewById<ImageView>(ResourceIds.remove_img) as ImageView).setImageBitmap(okIcon)
            (itemView.findViewById<RelativeLayout>(ResourceIds.remove).background as GradientDrawable).setColor(themer.greenColor())
            itemView.findViewById<RelativeLayout>(ResourceIds.remove).visibility = View.GONE
            (itemView.findViewById<RelativeLayout>(ResourceIds.actions).background as GradientDrawable).setColor(themer.accentColor())
            themer.styleGreyTexts(emptyList(), listOf(itemView.findViewById<TextView>(ResourceIds.unread)))

            (itemView.findViewById<ImageView>(ResourceIds.muted_image)).setImageBitmap(mutedIcon)
        }
    }

    /**
     * A null argument is ignored. The first row with a matching id is replaced and only that row
     * is refreshed. An id not in the current filtered list changes nothing. Only
     * filteredConversations is written, so a later filter call rebuilds from conversations.
     */
    fun updateConversation(conversation: Conversation?){
        if(conversation == null) return
        var index = -1
        for(i in 0 until filteredConversations.size){
            if(conversation.id == filteredConversations[i].id){
                index = i
                break
            }
        }
        if(index != -1){
            filteredConversations[index] = conversation
            this.notifyItemChanged(index)
        }

    }
}
