package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Conversation
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConversationRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.Display
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import java.util.Arrays

/**
 * Lists users for one conversation. newConversation decides what a tap does: open a chat with that
 * user, or offer group actions. When it is false, conversation must not be null, because the tap
 * handler dereferences it.
 */
class UserListAdapter(private val context: Context, private val users: UserList, private val level: Level, private val conversation: Conversation?, private val newConversation: Boolean) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {
    /**
     * filteredUsers is what the list displays. users stays the source that every filter call
     * starts from.
     */
    private var filteredUsers: UserList = users.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val localizer = LocalizedStringProvider(context, level)
    private val avatarLoader: AvatarLoader = AvatarLoader()

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    /**
     * An empty query shows all users again. The list is swapped as a whole, so every row is
     * refreshed rather than individual items.
     */
    fun filter(s: String) {
        if (StringUtils.isEmpty(s)) {
            filteredUsers = users.copy()
        } else {
            filteredUsers = users.filterByName(s)
        }
        notifyDataSetChanged()
    }

    fun getConversation(): Conversation? {
        return conversation;
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = filteredUsers[position]
        holder.user = user
        holder.itemView.findViewById<TextView>(ResourceIds.name).text = user.fullName
        avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), user.photoUrl, user.firstName)
        // This list never shows row separators.
        holder.itemView.findViewById<View>(ResourceIds.sep).visibility = View.GONE

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = inflater.inflate(R.layout.conversations_item, parent, false)
        return UserViewHolder(view)
    }

    inner class UserViewHolder(private val view: View) : ViewHolderBase(view) {
        var user: User? = null

        init {

            view.setOnClickListener {
                LoginGuard.requireLogin(context, level, object : Action {
                    override fun execute() {
                        if (newConversation) {
                            val conversationRepository = ConversationRepository(context, level)
                            // The row is disabled and dimmed so it cannot be tapped again while
                            // the fetch runs. Both callbacks restore it.
                            view.isEnabled = false
                            view.alpha = 0.5f
                            // user is assigned in onBindViewHolder, so it is set before the row
                            // can be tapped.
                            conversationRepository.fetchConversationByEntity(user!!.id, "user", object : LoadCallback<Conversation>() {
                                override fun onFailure(errors: List<String>) {
                                    ToastUtils.showInfoToast(context, localizer.getString("global.message.error"))
                                    view.isEnabled = true
                                    view.alpha = 1f
                                }

                                override fun onSuccess(conversation: Conversation) {
                                    val intent = Intent(context, ConversationModalActivity::class.java);

                                    val intentBuilder = IntentBuilder(intent)
                                    intentBuilder.setLevel(level)
                                    // The conversation is passed as its toString() text under the
                                    // "conversation" extra.
                                    intentBuilder.putExtra("conversation", conversation.toString())
                                    intentBuilder.build()

                                    context.startActivity(intent)
                                    view.isEnabled = true
                                    view.alpha = 1f
                                }

                            })

                            // Returning here stops the group remove-or-message branch from also
                            // running for a new conversation.
                            return
                        }


                        // In a group conversation, tapping another member offers to remove or message them
                        if (getConversation()!!.isGroup && UserApi(context, level).getCurrentUser()!!.id != user!!.id)
                            RemoveOrMessageDialog.instance.showRemoveOrMessageDialog(context, level, getConversation()!!, user!!)
                    }
                })


            }
            applyTheme()
        }

        override fun applyTheme() {
            val noTheme = emptyList<TextView>()
            val nameText = Arrays.asList(itemView.findViewById<TextView>(ResourceIds.name))
            themer.styleCardAll(view, noTheme, nameText)
            itemView.findViewById<View>(ResourceIds.sep).setBackgroundColor(Display.withAlpha(themer.textOnCardColor, 0.1F))
            (itemView as CardView).setCardElevation(0F)
            (itemView.findViewById<ImageView>(ResourceIds.remove_img) as ImageView).setImageBitmap(Display.setIconColor(context, R.drawable.modal_ok, themer.whiteColor()))
            (itemView.findViewById<RelativeLayout>(ResourceIds.remove).background as GradientDrawable).setColor(themer.greenColor())
            // The layout is shared with ConversationListAdapter. The remove button is still themed
            // but always hidden here.
            itemView.findViewById<RelativeLayout>(ResourceIds.remove).visibility = View.GONE


        }
    }
}
