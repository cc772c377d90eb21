/*
 * Runs a live-session Q&A panel: a text box and send button for posting questions, above a
 * RecyclerView of questions that each carry an upvote toggle. initialize() must run first; it
 * tints the two thumb icons, themes the input area, builds the adapter, starts the first load and
 * wires the input listeners. Posting and loading both write into sessionQuestionsLiveData, which
 * the adapter observes, so those rows redraw on their own. Vote changes instead go to the local
 * vote store and then force a full rebind, because each row's icon is chosen from that store
 * rather than from the list.
 */
package io.aida.plato.activities.nunify.agenda.sessiondetail

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source

import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment
import io.aida.plato.app.R
import io.aida.plato.components.cards.CardElement
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Question
import io.aida.plato.models.QuestionList
import io.aida.plato.models.Session
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.QuestionFeature
import io.aida.plato.repository2.QuestionVoteFeature
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.DateUtils
import io.aida.plato.util.Display
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

import org.threeten.bp.ZonedDateTime

/**
 * fragment is handed to Adapter.Builder as the owner for the LiveData source; the remaining
 * properties are read from callbacks long after construction.
 */
class SessionQandaView(val activity: Activity, private val fragment: LiveSessionFragment, val level: Level, val view: View, val themer: ColorTheme,
                       val localiser: LocalizedStringProvider, sessionsService: SessionRepository, val userService: UserApi, val sessionQuestionsService: QuestionFeature, val sessionQuestionsUpVoteService: QuestionVoteFeature, session: Session, val sessionQuestionsLiveData: MutableLiveData<List<Question>>) {
    /**
     * Set while a fetch is pending so loadSessionQuestions starts at most one request at a time;
     * both callbacks clear it.
     */
    private var loading: Boolean = false
    /**
     * Assigned in initialize() before the adapter exists, so every row bind finds it set.
     */
    private lateinit var unUpvoteIcon: Bitmap
    /**
     * Despite its name this is the run-once flag: it becomes true when initialize() has done its
     * work, and scrollToTop() also checks it.
     */
    private var upvoteIconUnused: Boolean = false
    private lateinit var upvoteIcon: Bitmap
    /**
     * Shared by every row: while any vote request is pending, taps on all upvote icons are
     * ignored.
     */
    private var upvoteInProgress = false

    /**
     * Set in setupQuestionList(); the vote callbacks call notifyDataSetChanged() on it.
     */
    private lateinit var adapter: Adapter

    /**
     * Wires the text watcher and the send button; the button's text colour tracks whether the
     * input holds non-blank text.
     */
    private fun bindInputListeners() {
        view.findViewById<EditText>(R.id.nunify_session_question_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (String(text.toString().toCharArray()).isNotBlank()) {
                    view.findViewById<Button>(R.id.send_question_button).setTextColor(themer.secondaryColor)
                } else {
                    view.findViewById<Button>(R.id.send_question_button).setTextColor(themer.subtitleColor())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // Blank or whitespace-only input does nothing; otherwise both controls are disabled and
        // dimmed to half alpha until the post returns, so a second tap can't send the same
        // question twice.
        view.findViewById<Button>(R.id.send_question_button).setOnClickListener {
            val question = String(view.findViewById<EditText>(R.id.nunify_session_question_input).text.toString().toCharArray())
            if (question.isNotBlank()) {
                view.findViewById<EditText>(R.id.nunify_session_question_input).isEnabled = false
                view.findViewById<EditText>(R.id.nunify_session_question_input).alpha = 0.5f
                view.findViewById<Button>(R.id.send_question_button).isEnabled = false
                view.findViewById<Button>(R.id.send_question_button).alpha = 0.5f
                sessionQuestionsService.postQuestion(question, object : LoadCallback<QuestionList>() {
                    // On failure the controls are restored and the typed text is kept so the user
                    // can resend; the toast text is a localized generic error.
                    override fun onFailure(errorMessages: List<String>) {
                        view.findViewById<EditText>(R.id.nunify_session_question_input).isEnabled = true
                        view.findViewById<EditText>(R.id.nunify_session_question_input).alpha = 1f
                        view.findViewById<Button>(R.id.send_question_button).isEnabled = true
                        view.findViewById<Button>(R.id.send_question_button).alpha = 1f
                        ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                    }

                    override fun onSuccess(data: QuestionList) {
                        view.findViewById<EditText>(R.id.nunify_session_question_input).isEnabled = true
                        view.findViewById<EditText>(R.id.nunify_session_question_input).alpha = 1f
                        view.findViewById<Button>(R.id.send_question_button).isEnabled = true
                        view.findViewById<Button>(R.id.send_question_button).alpha = 1f
                        // The input is cleared only after the server accepted the question.
                        view.findViewById<EditText>(R.id.nunify_session_question_input).setText("")
                        // The live list is replaced with the returned list, filtered by filterVisibleFor()
                        // for the current user. This is a replacement, not an append.
                        val newQuestions = data.filterVisibleFor(userService.currentUser())
                        sessionQuestionsLiveData.setValue(newQuestions)
                        // Scrolls after the new list is published so the list moves to position 0.
                        this@SessionQandaView.scrollToTop()
                    }

                })
            }
        }
    }

    /**
     * Publishes the current list followed by the fetched page. For example, 3 questions already
     * shown plus 5 returned gives a new list of 8 with the original 3 first.
     */
    private fun loadSessionQuestions() {
        if (!loading) {
            loading = true
            val currentQuestions = sessionQuestionsLiveData.value
            var sessionQuestions = QuestionList()
            if (currentQuestions != null) {
                // Copying into a new QuestionList means the fetched items are added to a fresh
                // list rather than to the one the adapter currently holds.
                sessionQuestions = QuestionList(currentQuestions)
            }
            // Only the show_hidden entry set to "false" is sent as a filter; the other arguments
            // are empty.
            sessionQuestionsService.fetchPage("", "", "", mapOf("show_hidden" to "false"), mapOf(), object : LoadCallback<QuestionList>() {
                override fun onFailure(errorMessages: List<String>) {
                    loading = false
                }

                override fun onSuccess(data: QuestionList) {
                    loading = false
                    sessionQuestions.addAll(data)
                    sessionQuestionsLiveData.setValue(sessionQuestions)
                }

            })
        }
    }

    private fun setupQuestionList() {
        // reverseLayout is true, so position 0 is drawn at the bottom edge and later positions
        // stack upward.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)

        view.findViewById<RecyclerView>(R.id.session_qanda_list).layoutManager = layoutManager
        val adapterBuilder = Adapter.Builder(fragment)
        // The adapter reads its rows from the LiveData, so every setValue() call replaces what the
        // list shows.
        adapterBuilder.addSource(Source.fromLiveData(sessionQuestionsLiveData))
        // Applies theme colours to a row's views: message and vote count as link text, time as
        // secondary text, and name through the second list argument.
        val questionHolderBinder: (Presenter.Holder, Int) -> Unit = { holder, index ->
            themer.styleLinkTexts(listOf(
                    holder.itemView.findViewById<TextView>(R.id.message),
                    holder.itemView.findViewById<TextView>(R.id.upvote_count)),
                    emptyList())
            themer.styleSecondaryTexts(listOf(
                    holder.itemView
                            .findViewById<TextView>(R.id.time)),
                    listOf(holder.itemView.findViewById<TextView>(R.id.name)))
        }
        // Fills one row. The time is built from updatedAt in milliseconds divided by 1000, so
        // 61500 ms becomes 61 s and the sub-second part is dropped, then shown in the device's
        // zone. The question id is stored on the holder too.
        val questionItemBinder: (View, Presenter.Holder, Question) -> Unit = { _, holder, item ->
            holder.set("id", item.id)
            holder.itemView
                    .findViewById<TextView>(R.id.message).text = item.text
            val user = item.user
            holder.itemView
                    .findViewById<TextView>(R.id.name).text = user.displayName
            holder.itemView
                    .findViewById<TextView>(R.id.time).text = DateUtils.formatDateTime12(ZonedDateTime.ofInstant(org.threeten.bp.Instant.ofEpochSecond(item.updatedAt.time / 1000), org.threeten.bp.ZoneId.systemDefault()))
            // The vote state is kept on the holder so the click handler knows which way to toggle
            if (sessionQuestionsUpVoteService.findById(item.id) != null) {
                // unUpvoteIcon is the selected thumb; it shows that this user already has a vote
                // on the question.
                holder.itemView.findViewById<ImageView>(R.id.upvote).setImageBitmap(unUpvoteIcon)
                holder.set("upvoted", true)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.upvote).setImageBitmap(upvoteIcon)
                holder.set("upvoted", false)
            }
            holder.itemView.findViewById<TextView>(R.id.upvote_count).text = item.netVotes.toString()
            holder.itemView.findViewById<ImageView>(R.id.upvote).setOnClickListener {
                // A tap made while another vote is pending is dropped without feedback.
                if (!upvoteInProgress) {
                    // The selected icon is shown dimmed straight away, whichever way the vote
                    // goes; the final icon comes from the rebind after success.
                    holder.itemView.findViewById<ImageView>(R.id.upvote).setImageBitmap(unUpvoteIcon)
                    holder.itemView.findViewById<ImageView>(R.id.upvote).alpha = 0.5f
                    upvoteInProgress = true
                    // The direction is read from the flag set when the row was bound: a row marked
                    // as upvoted removes the vote, any other row adds one.
                    if (holder.get<Any>("upvoted") as Boolean) {
                        sessionQuestionsUpVoteService.removeVote(item, object : LoadCallback<String>() {
                            override fun onFailure(errorMessages: MutableList<String>) {
                                // Removing failed, so the vote still stands and the selected icon
                                // is restored at full alpha.
                                ToastUtils.showInfoToast(activity, "un-upvoting failed, please try again.")
                                holder.itemView.findViewById<ImageView>(R.id.upvote).setImageBitmap(unUpvoteIcon)
                                holder.itemView.findViewById<ImageView>(R.id.upvote).alpha = 1f
                                upvoteInProgress = false
                            }

                            override fun onSuccess(data: String) {
                                upvoteInProgress = false
                                holder.itemView.findViewById<ImageView>(R.id.upvote).alpha = 1f
                                val itemRef = ItemReference(JsonBuilder().apply {
                                    put("user_id", CurrentUser.getUserId(activity, level))
                                    put("item_id", item.id)
                                }.build())
                                // The local vote record is keyed by user id and question id.
                                // notifyDataSetChanged() then rebinds every row, and each icon is
                                // picked again from findById().
                                sessionQuestionsUpVoteService.deleteItem(itemRef)
                                // The vote count shown is rebound from item.netVotes, which these
                                // callbacks don't change.
                                adapter.notifyDataSetChanged()
                            }
                        })
                    } else {
                        sessionQuestionsUpVoteService.addVote(item, object : LoadCallback<String>() {
                            override fun onFailure(errorMessages: MutableList<String>) {
                                // Adding failed, so the row goes back to the unselected icon.
                                ToastUtils.showInfoToast(activity, "upvoting failed, please try again.")
                                holder.itemView.findViewById<ImageView>(R.id.upvote).setImageBitmap(upvoteIcon)
                                holder.itemView.findViewById<ImageView>(R.id.upvote).alpha = 1f
                                upvoteInProgress = false
                            }

                            override fun onSuccess(data: String) {
                                upvoteInProgress = false
                                holder.itemView.findViewById<ImageView>(R.id.upvote).alpha = 1f
                                val itemRef = ItemReference(JsonBuilder().apply {
                                    put("user_id", CurrentUser.getUserId(activity, level))
                                    put("item_id", item.id)
                                }.build())
                                // Stores the vote record locally, so findById() returns it on the
                                // next bind and the row shows as voted.
                                sessionQuestionsUpVoteService.saveLocalWithFlag(itemRef, true)
                                // Rebinds all rows so the icon comes from the updated local store
                                // rather than from the temporary dimmed state.
                                adapter.notifyDataSetChanged()
                            }
                        })
                    }
                }
            }
        }
        // Registers one presenter for Question items, using the question card layout, the holder
        // styling and item filling lambdas above, and an empty lambda in the middle slot.
        adapterBuilder.addPresenter(
                CardElement<Question>(
                        activity,
                        R.layout.session_question_card,
                        0,
                        questionHolderBinder,
                        { _, _, _ -> },
                        questionItemBinder
                ))
        // The adapter is attached and stored before the first load, so it is in place before any
        // row can be tapped.
        adapter = adapterBuilder.into(view.findViewById<RecyclerView>(R.id.session_qanda_list))
        this.loadSessionQuestions()
    }

    /**
     * Gives the button and input clear backgrounds over a container tinted with the link colour at
     * 10% alpha, and sets the localized hint and button label.
     */
    private fun applyTheme() {
        themer.styleSecondaryTexts(emptyList(), listOf(view.findViewById<Button>(R.id.send_question_button)))
        view.findViewById<Button>(R.id.send_question_button).setBackgroundColor(themer.clearColor())
        view.findViewById<EditText>(R.id.nunify_session_question_input).setBackgroundColor(themer.clearColor())
        view.findViewById<EditText>(R.id.nunify_session_question_input).setTextColor(themer.subtitleColor())
        view.findViewById<RelativeLayout>(R.id.nunify_session_question_input_container).setBackgroundColor(Display.withAlpha(themer.linkColor(), 0.1f))
        view.findViewById<EditText>(R.id.nunify_session_question_input).hint = localiser.getString("qna.labels.placeholder")
        view.findViewById<Button>(R.id.send_question_button).text = localiser.getString("chat.labels.send")
    }

    /**
     * Order matters: the icons must exist before setupQuestionList() binds rows, and the flag
     * makes any later call a no-op.
     */
    fun initialize() {
        if (!upvoteIconUnused) {
            upvoteIcon = Display.setIconColor(activity, R.drawable.thumbs_up, themer.secondaryColor)
            unUpvoteIcon = Display.setIconColor(activity, R.drawable.thumbs_up_selected, themer.secondaryColor)
            upvoteIconUnused = true
            applyTheme()
            setupQuestionList()
            bindInputListeners()
        }
    }

    /**
     * Does nothing before initialize(). Otherwise it waits 500 ms on the main thread, then
     * smooth-scrolls to position 0, which the reversed layout places at the bottom.
     */
    fun scrollToTop() {
        if (upvoteIconUnused) {
            Handler(Looper.getMainLooper()).postDelayed({
                view.findViewById<RecyclerView>(R.id.session_qanda_list).smoothScrollToPosition(0)
            }, 500L)
        }
    }
}
