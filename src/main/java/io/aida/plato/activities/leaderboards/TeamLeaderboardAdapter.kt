/*
 * Fills a RecyclerView with team leaderboard cards from a TeamList and offers a name filter that
 * swaps in a narrowed list and redraws. Leaderboard settings are read once, at construction, from
 * the feature record named by featureId. They decide whether points show and what the detail
 * screen is told about monthly rankings. Holders are themed when created, then filled per position
 * on bind. When interactive, a tap on a card opens LeaderboardModalActivity for the team last
 * bound to that card.
 */
package io.aida.plato.activities.leaderboards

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
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.Team
import io.aida.plato.models.TeamList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader

class TeamLeaderboardAdapter(private val context: Context, private val teams: TeamList, private val level: Level,
                             val featureId: String, val interactive: Boolean) : RecyclerView.Adapter<TeamLeaderboardAdapter.TeamViewHolder>() {

    /**
     * This is the list actually displayed; it is set only from teams.copy() or teams.filterByName,
     * and every count and position reads from it.
     */
    private var filteredTeams: TeamList? = teams.copy()
    private val inflater: LayoutInflater
    private val themer: ColorTheme
    private val feature: PlatoApp
    private val settings: LeaderboardSettings
    private val showPoints: Boolean
    private val avatarLoader: AvatarLoader
    private val moreIcon: Bitmap

    init {
        inflater = LayoutInflater.from(context)
        themer = ColorTheme(context, level)
        feature = level.createDatabase(context).app()
        // The feature must exist in the local database; otherwise !! throws during construction.
        val featureRecord = feature.getFeature(featureId)!!
        settings = LeaderboardSettings(featureRecord.featureConfig)
        showPoints = settings.isShowPoints
        avatarLoader = AvatarLoader()

        moreIcon = ImageUtils.tintedBitmap(context, R.drawable.faqs_more, themer.linkColor)
    }

    override fun getItemCount() = filteredTeams!!.size

    /**
     * An empty query restores the full list; any other text narrows it with filterByName.
     * notifyDataSetChanged then rebinds every visible card.
     */
    fun filter(s: String) {
        if (StringUtils.isEmpty(s)) {
            filteredTeams = teams.copy()
        } else {
            filteredTeams = teams.filterByName(s)
        }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val team = filteredTeams!![position]
        holder.team = team

        holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.name).text = team!!.name

        // Rank is the position in the displayed list, so filtering renumbers the cards: a team
        // that is third in the full list shows rank 1 if it is the only match.
        holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.rank).text = (position + 1).toString()

        avatarLoader.loadImage(holder.itemView.findViewById(io.aida.plato.ids.ResourceIds.image), team.imageUrl, team!!.name)

        ((holder.itemView.findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.container).background) as GradientDrawable).setColor(themer.fallbackColor)

        // The container background set just above gets fallbackColor on every bind, replacing the
        // linkColor that applyTheme gave it when the holder was created. The points and container
        // show only when the settings enable points.
        if (showPoints) {
            holder.itemView.findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.container).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.points).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.points).text = team!!.points.toString()
            // Screen readers announce this text, for example "With 120 points".
            holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.points).contentDescription = "With ${team!!.points} points"
        } else {
            holder.itemView.findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.container).visibility = View.GONE
            holder.itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.points).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val root = inflater.inflate(R.layout.team_leaderboard_card, parent, false)
        return TeamViewHolder(root)
    }

    /**
     * It is an inner class so the click listener can reach the adapter's context, level, featureId
     * and settings.
     */
    inner class TeamViewHolder(private val root: View) : ViewHolderBase(root) {

        var team: Team? = null

        init {
            if (interactive) {
                itemView.findViewById<ImageView>(io.aida.plato.ids.ResourceIds.more).visibility = View.VISIBLE

                // The listener reads team at tap time, so it uses whichever team was last bound to
                // this recycled holder.
                itemView.setOnClickListener(View.OnClickListener {
                    val intent = Intent(context, LeaderboardModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("feature_id", featureId)
                    builder.putBoolean("monthly", settings.isShowMonthlyRankings)
                    builder.putBoolean("use_teams", false)
                    builder.putBoolean("filter_by_teams", false)
                    // The detail screen gets the team's string form, with team grouping and
                    // filtering by teams both turned off.
                    builder.putString("team", team.toString())
                    builder.build()
                    context.startActivity(intent)

                })
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the card layout.
                itemView.findViewById<ImageView>(io.aida.plato.ids.ResourceIds.more).visibility = View.INVISIBLE
            }

            applyTheme()
        }

        /**
         * Applies colors that do not depend on the team: card styling for name and rank, a
         * link-colored separator and container, the tinted more icon and card-colored points text.
         * It is called from init, before any binding.
         */
        override fun applyTheme() {
            val textViews = listOf<TextView>(itemView.findViewById(io.aida.plato.ids.ResourceIds.name), itemView.findViewById(io.aida.plato.ids.ResourceIds.rank))
            themer.styleCardAll(root, textViews, ArrayList())
            itemView.findViewById<View>(io.aida.plato.ids.ResourceIds.card_separator).setBackgroundColor(themer.linkColor)
            itemView.findViewById<ImageView>(io.aida.plato.ids.ResourceIds.more).setImageBitmap(moreIcon)
            (itemView.findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.container).background as GradientDrawable).setColor(themer.linkColor)
            itemView.findViewById<TextView>(io.aida.plato.ids.ResourceIds.points).setTextColor(themer.cardColor)
        }
    }
}
