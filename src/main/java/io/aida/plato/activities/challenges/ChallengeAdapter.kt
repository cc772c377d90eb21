/*
 * Shows each challenge of a ChallengeList as a card in a RecyclerView, with its title and, when it
 * has one, its cover image. A tap on a card goes through LoginGuard for the adapter's level. Once
 * the action runs, it opens ChallengeModalActivity for the challenge last bound to that card and
 * passes the feature id and the challenge as a string. Colors come from one ColorTheme built for
 * the same level and shared by every holder.
 */
package io.aida.plato.activities.challenges

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeList
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard

class ChallengeAdapter(private val context: Context, private val challenges: ChallengeList, private val level: Level, private val featureId: String) : RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder>() {

    private val inflater: LayoutInflater
    private val themeHelper: ColorTheme


    init {
        this.inflater = LayoutInflater.from(context)
        this.themeHelper = ColorTheme(context, this.level)
        // created but not kept
        LocalizedStringProvider(context, level)
    }

    override fun getItemCount(): Int {
        return challenges.size
    }

    override fun onBindViewHolder(holder: ChallengeViewHolder, position: Int) {
        // The cast requires every element to be a Challenge; positions run from 0 to size - 1
        // because getItemCount returns the list size.
        val challenge = challenges[position] as Challenge
        var title = challenge.title
        holder.titleView.text = title
        holder.challenge = challenge

        // Recycled holders keep the previous card's visibility, so both branches set it; GONE
        // collapses the image so a coverless card takes no space for it.
        if (!challenge.hasCover()) {
            holder.coverView.visibility = View.GONE
        } else {
            holder.coverView.visibility = View.VISIBLE
            holder.coverView.setCover(challenge.cover)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeViewHolder {
        val view = inflater.inflate(R.layout.challenges_card, parent, false)
        return ChallengeViewHolder(view)
    }


    inner class ChallengeViewHolder(itemView: View) : ViewHolderBase(itemView) {
        /**
         * Set only in onBindViewHolder; the click handler dereferences it with !!, so a tap before
         * the first bind would throw.
         */
        var challenge: Challenge? = null
        val titleView: TextView
        private val titleCard: View
        private val cardView: View
        val coverView: CoverImageView

        init {
            this.titleView = itemView.findViewById<View>(com.facebook.R.id.title) as TextView
            this.titleCard = itemView.findViewById(R.id.title_card)
            this.cardView = itemView.findViewById(R.id.card)
            this.coverView = itemView.findViewById<View>(R.id.cover) as CoverImageView
            itemView.setOnClickListener {
                // Opening the modal is handed to LoginGuard as an Action; the intent is built only
                // when execute runs.
                LoginGuard.requireLogin(context, level, object : Action {
                    override fun execute() {
                        val intent = Intent(context, ChallengeModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.setLevel(level)
                        builder.putBoolean("hide_toolbar", true)
                        builder.putBoolean("hide_status_bar", true)
                        builder.putString("feature_id", featureId)
                        // Reads the holder's challenge at tap time, so after recycling it sends
                        // the challenge bound most recently.
                        builder.putString("challenge", challenge!!.toString())
                        builder.build()
                        // The intent started here is the same object that was handed to
                        // IntentBuilder.
                        context.startActivity(intent)
                    }
                })
            }
            // Styling runs once per holder at creation, not on each bind, because it depends only
            // on the shared theme.
            applyStyle()
        }


        fun applyStyle() {
            themeHelper.applyPrimaryCard(cardView)
            titleView.setTextColor(themeHelper.whiteColor())
            // A bottom-to-top gradient from the overlay color to transparent darkens the lower
            // edge of the title card and fades out upward, with square corners.
            val gd = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(themeHelper.overlayColor(), themeHelper.transparentColor()))
            gd.cornerRadius = 0f
            titleCard.background = gd

        }
    }
}
