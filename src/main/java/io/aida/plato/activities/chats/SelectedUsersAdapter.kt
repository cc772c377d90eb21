/*
 * Lists users in a name-filterable card list and shows a green tick badge on those in a local
 * selection. Two pieces of state work together: filteredUsers decides which rows exist and their
 * positions, and selectedList decides whether a row shows the badge. Tapping a row posts a
 * UserAddedEvent, adds the user to selectedList and rebinds that row. selectUser does the reverse
 * from outside, dropping the user from selectedList before the row is redrawn.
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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader
import java.util.Arrays

class SelectedUsersAdapter(private val context: Context,
                           private val users: UserList,
                           private val selectedUsers: UserList,
                           private val level: Level) : RecyclerView.Adapter<SelectedUsersAdapter.SelectedUserViewHolder>() {

    /**
     * Starts from selectedUsers.copy(). onBindViewHolder reads it, the row click adds to it and
     * selectUser removes from it.
     */
    private var selectedList = selectedUsers.copy()
    private var filteredUsers: UserList? = users.copy()
    private val inflater = LayoutInflater.from(context)
    private val helper = ColorTheme(context, level)
    private val avatarLoader = AvatarLoader()

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    /**
     * The position is looked up in filteredUsers, not users, because adapter positions index the
     * filtered list.
     */
    fun notifyUserChanged(user: User) {
        notifyItemChanged(filteredUsers!!.indexOf(user))
    }

    fun filterUsers(query: String) {
        // A blank query such as "  " restores the full list. Any other query narrows users by
        // name. The positions all change, so the whole data set is redrawn.
        filteredUsers = if (StringUtils.isBlank(query))
            users.copy()
        else
            users.filterByName(query)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SelectedUserViewHolder, position: Int) {
        val user = filteredUsers!![position]
        holder.user = user
        holder.itemView.findViewById<TextView>(ResourceIds.name).text = user.fullName
        avatarLoader.loadImage(holder.itemView.findViewById<AvatarView>(ResourceIds.image), user.photoUrl, user.firstName)
        // Both visibilities are set on every bind because recycled holders would otherwise keep
        // the previous user's badge.
        holder.itemView.findViewById<View>(ResourceIds.sep).visibility = View.GONE
        if (selectedList.contains(user))
            holder.itemView.findViewById<RelativeLayout>(ResourceIds.remove).visibility = View.VISIBLE
        else
            holder.itemView.findViewById<RelativeLayout>(ResourceIds.remove).visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedUserViewHolder {
        val view = inflater.inflate(R.layout.conversations_item, parent, false)
        return SelectedUserViewHolder(view)
    }

    fun selectUser(user: User) {
        // removeUsers takes a UserList, so the single user is wrapped in a one-element list. The
        // rebind that follows then hides the badge.
        selectedList.removeUsers(UserList(listOf(user)))
        notifyItemChanged(filteredUsers!!.indexOf(user))
    }

    inner class SelectedUserViewHolder(view: View) : ViewHolderBase(view) {

        private val rootView = view
        var user: User? = null

        init {
            // Posts the added user, marks it selected and refreshes its row
            view.setOnClickListener {
                EventBus.getDefault().post(UserAddedEvent(user!!))
                // The user must be added before notifyUserChanged, since the rebind it triggers
                // reads selectedList to show the badge.
                selectedList.add(user!!)
                notifyUserChanged(user!!)
            }
            setupViews()
        }

        fun setupViews() {
            // The styling runs once per holder. It flattens the card to zero elevation and tints
            // the badge icon white on a green background.
            helper.styleCardAll(rootView, Arrays.asList<TextView>(), Arrays.asList(
                itemView.findViewById<TextView>(ResourceIds.name)))
            itemView.findViewById<View>(ResourceIds.sep).setBackgroundColor(
                ImageUtils.adjustAlpha(helper.linkColor(), 0.1f))
            (itemView as CardView).setCardElevation(0.0f)
            (itemView.findViewById<ImageView>(ResourceIds.remove_img)).setImageBitmap(
                ImageUtils.tintedBitmap(context, R.drawable.modal_ok, helper.whiteColor()))
            (itemView.findViewById<RelativeLayout>(ResourceIds.remove).background as GradientDrawable).setColor(
                helper.greenColor())
        }

    }

}
