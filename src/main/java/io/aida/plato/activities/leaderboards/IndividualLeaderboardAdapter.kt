/*
 * Shows a ranked list of users in team_leaderboard_card rows. The constructor reads once, from the
 * feature's config, whether points are shown, and monthly picks which points field each row
 * displays. filter swaps filteredUsers for either a copy of all users or the name matches and
 * redraws everything. onBindViewHolder reads from the same filteredUsers that getItemCount counts,
 * so the count and the bound rows stay in step.
 */
package io.aida.plato.activities.leaderboards

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader

/**
 * Lists users with rank numbers and, when the feature shows points, their all-time or monthly
 * points. filteredUsers is what is displayed; users stays the unfiltered source.
 */
class IndividualLeaderboardAdapter(context: Context, private val users: UserList, level: Level,
                                   featureId: String, private val monthly: Boolean) :
        RecyclerView.Adapter<IndividualLeaderboardAdapter.UserViewHolder>() {

    /**
     * Starts as a copy, so replacing it in filter never changes users.
     */
    private var filteredUsers: UserList = users.copy()
    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val avatarLoader = AvatarLoader()
    private val showPoints: Boolean

    /**
     * showPoints is fixed here; a later change to the feature's config shows only in a new
     * adapter.
     */
    init {
        // The feature must exist for featureId.
        val feature = level.createDatabase(context).app.getFeature(featureId)!!
        showPoints = LeaderboardSettings(feature.featureConfig).isShowPoints
    }

    override fun getItemCount() = filteredUsers.size

    /**
     * An empty query restores the full list; anything else filters by name. Ranks follow the
     * filtered list.
     */
    fun filter(query: String) {
        filteredUsers = if (StringUtils.isEmpty(query)) users.copy() else users.filterByName(query)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val root = inflater.inflate(R.layout.team_leaderboard_card, parent, false)
        return UserViewHolder(root)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = filteredUsers[position]
        holder.nameView.text = user.fullName
        // Rank is the row position plus one: if a search leaves three users, they show as 1, 2 and
        // 3, whatever their place in the full list.
        holder.rankView.text = (position + 1).toString()
        avatarLoader.loadImage(holder.itemView.findViewById(R.id.image), user.photoUrl, user.firstName)
        if (showPoints) {
            // With monthly true, a user with 40 monthly and 900 all-time points shows 40.
            val points = if (monthly) user.monthlyPoints else user.points
            holder.container.visibility = View.VISIBLE
            holder.pointsView.visibility = View.VISIBLE
            holder.pointsView.text = points.toString()
            // contentDescription is what accessibility services read out for the points view.
            holder.pointsView.contentDescription = "With $points points"
        } else {
            // Both the badge container and its text are hidden, so hidden points leave no empty
            // badge behind.
            holder.container.visibility = View.GONE
            holder.pointsView.visibility = View.GONE
        }
    }

    inner class UserViewHolder(root: View) : ViewHolderBase(root) {
        val nameView: TextView = root.findViewById(R.id.name)
        val rankView: TextView = root.findViewById(R.id.rank)
        val pointsView: TextView = root.findViewById(R.id.points)
        val container: RelativeLayout = root.findViewById(R.id.container)

        init {
            // Rows open nothing, so the "more" arrow is hidden but keeps its space.
            root.findViewById<ImageView>(R.id.more).visibility = View.INVISIBLE
            themer.styleCardAll(root, listOf(nameView, rankView), ArrayList())
            // The separator here, and the badge fill on the next line, take the link colour; that
            // cast throws unless the container's background is a GradientDrawable.
            root.findViewById<View>(R.id.card_separator).setBackgroundColor(themer.linkColor())
            (container.background as GradientDrawable).setColor(themer.linkColor())
            // The points text takes the card colour, so it stands out against the link-coloured
            // badge.
            pointsView.setTextColor(themer.cardColorValue())
        }
    }
}
