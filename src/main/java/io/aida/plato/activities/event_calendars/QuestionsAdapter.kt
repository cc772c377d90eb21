/*
 * Shows an event's questions as cards. Each holder is themed once when it is created. Binding
 * fills in only the question text, the asker's full name, a relative time such as "3 minutes ago"
 * from PrettyTime, and the net vote count. The upvote icon is tinted with the theme's link colour
 * once per adapter, and every holder shares that one bitmap.
 */
package io.aida.plato.activities.event_calendars

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.QuestionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import org.ocpsoft.prettytime.PrettyTime

/**
 * Lists the questions asked about an event: the text, who asked it, when, and its net votes.
 */
class QuestionsAdapter(context: Context,
                       level: Level,
                       private val questions: QuestionList) : RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val prettyTime = PrettyTime()
    /**
     * Tinted once here and reused by every holder, instead of once per row.
     */
    private val upvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote, themer.linkColor())

    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = inflater.inflate(R.layout.session_question_card, parent, false)
        return QuestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]
        holder.messageView.text = question.text
        holder.nameView.text = question.user.fullName
        // PrettyTime measures from the moment of binding, so the text does not change while a row
        // stays on screen.
        holder.timeView.text = prettyTime.format(question.createdAt)
        // Only the count varies per row; the icon is set once when the holder is created.
        holder.upvoteCountView.text = question.netVotes.toString()
    }

    inner class QuestionViewHolder(view: View) : ViewHolderBase(view) {
        val messageView: TextView = view.findViewById(R.id.message)
        val nameView: TextView = view.findViewById(R.id.name)
        val timeView: TextView = view.findViewById(R.id.time)
        val upvoteView: ImageView = view.findViewById(R.id.upvote)
        val upvoteCountView: TextView = view.findViewById(R.id.upvote_count)

        init {
            // Styling happens once per holder, not on every bind. Recycled holders keep their
            // styling, so binding has no styling to redo.
            themer.styleLinkTexts(listOf(messageView, upvoteCountView), emptyList())
            themer.styleSecondaryTexts(listOf(timeView), listOf(nameView))
            upvoteView.setImageBitmap(upvoteIcon)
        }
    }
}
