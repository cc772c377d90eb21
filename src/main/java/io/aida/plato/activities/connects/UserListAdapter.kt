/*
 * Binds a UserList to RecyclerView rows that show an avatar, a name and an optional status,
 * designation and company, and supports filtering by name. The full list stays in users while rows
 * are drawn from filteredUsers, which filterUsers rebuilds from users and setUsers replaces
 * outright. Tapping a row either hands its user to the optional LoadCallback or, without one, goes
 * through LoginGuard to open the Profile feature for the current user or a user modal for anyone
 * else. Row colours depend only on isSelectable and are applied once, when each holder is created.
 */
package io.aida.plato.activities.connects

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader

class UserListAdapter(private val context: Context,
                      private val users: UserList,
                      private val level: Level,
                      private val listener: LoadCallback<User>?,
                      val isSelectable: Boolean): RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Starts from users.copy() and is the only list that getItemCount and onBindViewHolder read.
     */
    private var filteredUsers: UserList?
    private val themer: ColorTheme
    private val avatarLoader: AvatarLoader = AvatarLoader()

    init {
        this.filteredUsers = users.copy()
        this.inflater = LayoutInflater.from(context)
        themer = ColorTheme(context, level)
    }

    override fun getItemCount(): Int {
        return this.filteredUsers!!.size
    }

    /**
     * An empty query restores users.copy(), and any other query shows users.filterByName(s); both
     * start from users, so typing a longer query never filters an already filtered list, and a
     * list passed to setUsers is dropped on the next call.
     */
    fun filterUsers(s: String){
        this.filteredUsers = if (StringUtils.isEmpty(s)) users.copy() else users.filterByName(s)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user: User = this.filteredUsers!![position]
        holder.user = user
        holder.nameView.setText(user.getFullName())
        avatarLoader.loadImage(holder.avatarView, user.photoUrl, user.firstName)
        // Each optional field sets its visibility in both branches because holders are recycled
        // and may still carry the previous user's state; GONE rather than INVISIBLE lets the card
        // collapse.
        if (StringUtils.hasValue(user.status)) {
            holder.statusView.setVisibility(View.VISIBLE)
            holder.statusView.setText(user.status)
        } else {
            holder.statusView.setVisibility(View.GONE)
        }
        if (StringUtils.hasValue(user.designation)) {
            holder.designationView.setVisibility(View.VISIBLE)
            holder.designationView.setText(user.designation)
        } else {
            holder.designationView.setVisibility(View.GONE)
        }
        if (StringUtils.hasValue(user.company)) {
            holder.companyView.setVisibility(View.VISIBLE)
            holder.companyView.setText(user.company)
        } else {
            holder.companyView.setVisibility(View.GONE)
        }
        // Only the last row hides its separator; for example, with 3 filtered users, position 2
        // has none while positions 0 and 1 show one.
        if (position == this.itemCount - 1) {
            holder.separatorView.setVisibility(View.GONE)
        } else {
            holder.separatorView.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view: View = inflater.inflate(R.layout.user_card, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Replaces what is shown without updating users, so filterUsers keeps working from the
     * constructor's list.
     */
    fun setUsers(users: UserList) {
        this.filteredUsers = users
        this.notifyDataSetChanged()
    }


    /**
     * user is reassigned on every bind, so the click handler always acts on the user the row
     * currently shows.
     */
    inner class UserViewHolder(view: View) : ViewHolderBase(view) {
        val nameView: TextView
        val separatorView: View
        val statusView: TextView
        val designationView: TextView
        val companyView: TextView
        val avatarView: AvatarView
        var user: User? = null

        init {
            nameView = itemView.findViewById(R.id.name)
            separatorView = itemView.findViewById(R.id.seperator)
            statusView = itemView.findViewById(R.id.status)
            designationView = itemView.findViewById(R.id.designation)
            companyView = itemView.findViewById(R.id.company)
            avatarView = itemView.findViewById(R.id.image)
            // With a listener the row only reports its user; without one, the first LoginGuard
            // action opens the Profile feature if the row is the current user and the user modal
            // otherwise, while the second action always opens the user modal.
            itemView.setOnClickListener {
                if (listener!= null){
                    listener.onSuccess(user!!)
                }else {
                    LoginGuard.ifLoggedInElse(context, level, object : Action {
                        override fun execute() {
                            val currentUser = UserApi(context, level).getCurrentUser()!!
                            if (currentUser.id == user!!.id) {
                                val orgRepo = OrganisationRepository(context, level)
                                // If the current organisation has no "Profile" feature, tapping
                                // your own row does nothing.
                                val profile = orgRepo.currentOrganisation.getFeatureByType("Profile")
                                if (profile != null) {
                                    val intent = Intent(context, FeatureModalActivity::class.java)
                                    val builder = IntentBuilder(intent)
                                    builder.withLevel(level)
                                    builder.putExtra("feature_id", profile.id)
                                    builder.build()
                                    context.startActivity(intent)
                                }
                            } else {
                                openUserModal()
                            }
                        }
                    }, object : Action {
                        override fun execute() {
                            openUserModal()
                        }
                    })
                }
            }
            // isSelectable cannot change after construction, so styling once per holder is enough
            // and binding never restyles a row.
            bindSelectionState()
        }

        private fun openUserModal() {
            val userIntent = Intent(context, UserModalActivity::class.java)
            val builder = IntentBuilder(userIntent)
            builder.withLevel(level)
            // The user is passed as user.toString() under the "user" extra key.
            builder.putExtra("user", user!!.toString())
            builder.build()
            context.startActivity(userIntent)
        }

        /**
         * Selectable lists get card styling with a gradient separator; the others get a clear
         * background, secondary text colours and a separator at 0.1 alpha of the subtitle colour.
         */
        fun bindSelectionState() {
            if (isSelectable) {
                themer.styleCardWithText(itemView,
                    listOf(statusView, designationView, companyView),
                    listOf(nameView))
                themer.styleGradientCard(separatorView)
            } else {
                itemView.setBackgroundColor(themer.clearColor())
                themer.styleSecondaryTexts(
                    listOf(statusView, designationView, companyView),
                    listOf(nameView))
                separatorView.setBackgroundColor(ImageUtils.withAlpha(themer.subtitleColor(), 0.1f))
            }
        }
    }

}
