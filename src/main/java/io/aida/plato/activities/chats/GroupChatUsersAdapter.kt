/*
 * Shows the members of a group chat as cards with an avatar and full name. Tapping a card posts a
 * UserRemovedEvent on the default EventBus for the user bound to that card. Each holder has its
 * styling set once when it is created and gets its user on every bind, and its click listener
 * reads that user.
 */
package io.aida.plato.activities.chats

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.image.AvatarLoader

class GroupChatUsersAdapter(private val context: Context,
                            private val users: UserList,
                            private val level: Level,
                            callback: LoadCallback<User>?) : RecyclerView.Adapter<GroupChatUsersAdapter.GroupChatUserViewHolder>() {

    /**
     * Set from users.copy() once at construction and never reassigned in this class, so the item
     * count and binding read only this list, not users.
     */
    private var filteredUsers: UserList? = users.copy()
    private val inflater = LayoutInflater.from(context)
    private val helper = ColorTheme(context, level)
    private val avatarLoader = AvatarLoader()

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    override fun onBindViewHolder(holder: GroupChatUserViewHolder, position: Int) {
        val user = filteredUsers!![position]
        // The holder keeps the bound user because its click listener is attached once in init, and
        // recycled holders must post whoever they show now.
        holder.user = user
        avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), user.photoUrl, user.firstName)
        holder.itemView.findViewById<TextView>(ResourceIds.name).text = user.fullName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupChatUserViewHolder {
        val view = inflater.inflate(R.layout.group_chat_user_thumbnail_item, parent, false)
        return GroupChatUserViewHolder(view)
    }

    /**
     * Inner so that setupViews can reach the adapter's helper and context.
     */
    inner class GroupChatUserViewHolder(view: View) : ViewHolderBase(view) {

        private val rootView = view
        var user: User? = null

        init {
            itemView.setOnClickListener {
                // This relies on onBindViewHolder having set user before the card can be tapped.
                EventBus.getDefault().post(UserRemovedEvent(user!!))
            }
            setupViews()
        }

        fun setupViews() {
            // The theme colours do not depend on the user, so the styling runs once per holder
            // rather than on each bind.
            helper.styleCardWithText(itemView, listOf(itemView.findViewById<TextView>(ResourceIds.name)), listOf())
            (itemView.findViewById<ImageView>(ResourceIds.remove_img)).setImageBitmap(
                ImageUtils.tintedBitmap(context, R.drawable.modal_close, helper.whiteColor()))

            (itemView.findViewById<RelativeLayout>(ResourceIds.remove).background as GradientDrawable).setColor(
                helper.grey())
        }

    }

}
