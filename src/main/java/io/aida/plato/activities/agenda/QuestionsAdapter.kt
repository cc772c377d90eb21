/*
 * Binds a session's QuestionList to session_question_card views. The list object passed in is the
 * same one addQuestion mutates, so the caller and the adapter see one list. The agenda feature
 * flags are read once from the level's database when the adapter is built. They decide whether
 * tapping a card opens SessionQuestionCommentsModalActivity and whether that screen allows votes.
 * Each holder styles its views and installs its click listener once, in init. onBindViewHolder
 * only fills in the texts and records which question the holder now shows, and the click listener
 * reads that question at tap time.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Question
import io.aida.plato.models.QuestionList
import io.aida.plato.models.Session
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import org.ocpsoft.prettytime.PrettyTime

/**
 * Lists the questions asked in a session, newest first as loaded. When the agenda allows replies,
 * tapping a question opens its comments.
 */
class QuestionsAdapter(private val context: Context,
                       private val level: Level,
                       private val featureId: String,
                       private val questions: QuestionList,
                       private val session: Session) : RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val prettyTime = PrettyTime()
    /**
     * Null when the level's app has no feature with this id; then every tap is ignored, because
     * the check below compares with true.
     */
    private val agendaConfig = level.createDatabase(context).app.getFeature(featureId)?.let {
        AgendaFeatureFlags(it.featureConfig)
    }
    /**
     * Tinted once with the theme's link colour and shared by every card instead of being tinted
     * per row.
     */
    private val upvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote, themer.linkColor())

    /**
     * Puts a question just posted on top of the list.
     */
    fun addQuestion(question: Question) {
        // Inserts into the caller's list at index 0 and reports only that one insertion, so
        // existing rows shift down by one without a full rebind; for example, four questions
        // become five with the new one at position 0.
        questions.add(0, question)
        notifyItemInserted(0)
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = inflater.inflate(R.layout.session_question_card, parent, false)
        return QuestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]
        holder.question = question
        holder.messageView.text = question.text
        holder.nameView.text = question.user.fullName
        // The relative time is computed at bind time and stays as written until the row is bound
        // again.
        holder.timeView.text = prettyTime.format(question.createdAt)
        holder.upvoteCountView.text = question.netVotes.toString()
    }

    inner class QuestionViewHolder(view: View) : ViewHolderBase(view) {
        val messageView: TextView = view.findViewById(R.id.message)
        val nameView: TextView = view.findViewById(R.id.name)
        val timeView: TextView = view.findViewById(R.id.time)
        val upvoteView: ImageView = view.findViewById(R.id.upvote)
        val upvoteCountView: TextView = view.findViewById(R.id.upvote_count)
        /**
         * Set on every bind, so after recycling the click listener acts on the question the card
         * shows now, not the one it was created for.
         */
        var question: Question? = null

        init {
            // Styling runs once per holder rather than on every bind, since the views and theme do
            // not change.
            themer.styleLinkTexts(listOf(messageView, upvoteCountView), emptyList())
            themer.styleSecondaryTexts(listOf(timeView), listOf(nameView))
            upvoteView.setImageBitmap(upvoteIcon)
            view.setOnClickListener {
                // The comparison with true treats a missing feature config the same as replies
                // being turned off.
                if (agendaConfig?.allowReplyToQuestions() == true) {
                    val intent = Intent(context, SessionQuestionCommentsModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    // The question and session travel as their toString forms, together with the
                    // question's id under "identity" and its subtitle under "type".
                    builder.putExtra("session_question", question!!.toString())
                    builder.putExtra("session", session.toString())
                    builder.putExtra("identity", question!!.id)
                    builder.putExtra("type", question!!.subtitle)
                    builder.putExtra("feature_id", featureId)
                    // Read at tap time from the same config; a missing config makes the comments
                    // screen non-votable.
                    builder.putBoolean("votable", agendaConfig?.allowUpDownVoteQuestions() == true)
                    builder.build()
                    context.startActivity(intent)
                }
            }
        }
    }
}
