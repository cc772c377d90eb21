/*
 * Binds each Puzzle of a PuzzleList to a card showing its cover, title and a status label, and
 * opens the puzzle's feature screen when a card is tapped. On every bind the status label starts
 * hidden and then shows the closed text for closed puzzles. After that, LoginGuard chooses between
 * two actions: the first shows the completed text when a stored result exists for the puzzle id,
 * and the second is CardStatusUpdater. Card colours and the title gradient are applied once per
 * holder, when it is created, rather than on each bind.
 */
package io.aida.plato.challenges

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.aida.plato.Level
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.PuzzleList
import io.aida.plato.models.Puzzle
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.PuzzleResultFeature
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import java.util.Arrays

class PuzzleCardAdapter(private val context: Context, private val puzzles: PuzzleList, private val level: Level,
                        private val featureId: String):
    ComparableListAdapter<Puzzle, PuzzleCardAdapter.CardViewHolder>(puzzles) {
    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val localiser = LocalizedStringProvider(context, level)
    /**
     * A non-null findById result from this store, looked up by puzzle id, is what marks a card as
     * completed.
     */
    private val progressStore = PuzzleResultFeature(context, featureId, level)

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // Holders are recycled, so the label is reset first; otherwise a label from a previously
        // bound puzzle could stay visible.
        holder.statusText.visibility = View.GONE
        val puzzle = puzzles[position]
        holder.titleText.text = puzzle.title
        // The click listener reads this field when the card is tapped, so a tap always opens the
        // puzzle most recently bound to the holder.
        holder.puzzle = puzzle

        if (!puzzle.hasCover()) {
            holder.coverImage.visibility = View.GONE
        } else {
            holder.coverImage.visibility = View.VISIBLE
            holder.coverImage.setCover(puzzle.cover)
        }

        // Set before the LoginGuard call, so the completed text below overrides the closed text
        // when a closed puzzle also has a stored result.
        if (puzzle.closed) {
            holder.statusText.visibility = View.VISIBLE
            holder.statusText.text = localiser.getString("puzzles.labels.closed")
        }

        // The first action shows the completed label. The second, CardStatusUpdater, only hides
        // the label for open puzzles, so the closed text set above survives that branch.
        LoginGuard.ifLoggedInElse(context, level, object : Action {

            override fun execute() {
                if (progressStore.findById(puzzle.id) != null){
                    holder.statusText.visibility = View.VISIBLE
                    holder.statusText.text = localiser.getString("puzzles.labels.completed")
                }
            }
        }, CardStatusUpdater(puzzle, holder))

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): CardViewHolder {
        val itemView = inflater.inflate(R.layout.puzzle_card, parent, false)
        return CardViewHolder(itemView)
    }

    /**
     * It is an inner class so that it can use the adapter's context, level, featureId and themer
     * in its click listener and styling.
     */
    inner class CardViewHolder(itemView: View) : ViewHolderBase(itemView) {
        val coverImage: CoverImageView
        val titleText: TextView
        val statusText: TextView
        private val titleCard: View
        private val card: View
        var puzzle: Puzzle? = null


        init {
            titleText = itemView.findViewById<View>(com.facebook.R.id.title) as TextView
            statusText = itemView.findViewById<View>(R.id.status) as TextView
            titleCard = itemView.findViewById(R.id.title_card)
            card = itemView.findViewById(R.id.card)
            coverImage = itemView.findViewById<View>(R.id.cover) as CoverImageView
            itemView.setOnClickListener(View.OnClickListener {
                val intent = FeatureFragmentFactory.createIntent(context,level, featureId, puzzle!!.id)
                context.startActivity(intent)
            })
            // Styling runs once per created view; onBindViewHolder changes only content and
            // visibility.
            applyCardStyle()
        }


        fun applyCardStyle() {
            themer.applyPrimaryCard(card)
            titleText.setTextColor(themer.whiteColor())
            themer.styleCardAll(statusText, Arrays.asList(statusText), ArrayList())
            // The gradient runs from overlayColor at the bottom to transparent at the top behind
            // the title, sitting under the white title text set above.
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(themer.overlayColor(), themer.transparentColor()))
            gradientDrawable.cornerRadius = 0f
            titleCard.background = gradientDrawable
        }
    }
}
