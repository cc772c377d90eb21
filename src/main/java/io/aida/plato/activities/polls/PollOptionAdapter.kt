/*
 * Lists a poll's options in a RecyclerView, either as tappable choices with checked or unchecked
 * icons or as results with percentages and leading-option and your-choice badges. At construction
 * the adapter builds one bar color per option and, for a logged-in user, loads any stored answer
 * for this poll. A tap passes through the login guard and submits a single answer; on success the
 * poll is rebuilt from its own JSON with the returned options, the answer is recorded, every row
 * is redrawn and an event is posted. currentAnswer and answerPending are shared by binding and the
 * click path, so once an answer exists or is in flight further taps do nothing.
 */
package io.aida.plato.activities.polls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Poll
import io.aida.plato.models.PollOption
import io.aida.plato.models.PollOptionRef
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.PollAnswersFeature
import io.aida.plato.util.Action
import io.aida.plato.util.Display
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import java.text.DecimalFormat
import java.util.Arrays

class PollOptionAdapter(private val context: Context, private val level: Level, featureId: String, private var poll: Poll, private val fragment: PollFragment) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val themer = ColorTheme(context, level)

    private val pollService = PollAnswersFeature(context, featureId, level)

    private val checkedIcon: Bitmap = Display.setIconColor(context, R.drawable.poll_checked, themer.textOnCardColor)

    private val uncheckedIcon: Bitmap = Display.setIconColor(context, R.drawable.poll_unchecked, themer.textOnCardColor)

    private val strings = LocalizedStringProvider(context, level)

    /**
     * One color per option, sized from itemCount at construction and read by position in
     * onBindViewHolder.
     */
    private val barColors: IntArray

    /**
     * Null means no known answer; set from storage in init or from the submitted answer on
     * success, and it decides both the results view and the chosen-option mark.
     */
    private var currentAnswer: PollOptionRef? = null

    /**
     * True from the moment submitAnswers is called until its failure callback runs, so a second
     * tap during a request is ignored.
     */
    private var answerPending = false

    init {
        // itemCount already works here because poll is a constructor property, so this reads the
        // initial poll's option count.
        barColors = themer.generatePalette(themer.cardColor(), itemCount)
        // The stored answer is only looked up for a logged-in user; otherwise currentAnswer stays
        // null and the choice view is shown.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun perform() {
                currentAnswer = pollService.findById(poll.getIdentity())
            }
        })

    }

    /**
     * Both the login check and an id match are required, so a stored answer left over after logout
     * marks nothing as chosen.
     */
    private fun isChosenOption(option: PollOption): Boolean {
        return LoginGuard.isLoggedIn(context, level) && currentAnswer != null && option.id == currentAnswer!!.pollOptionId
    }

    /**
     * Only exactly 100.0 drops the decimal: 100.0 gives "100" and 33.333 gives "33.3", but 99.96
     * rounds to "100.0".
     */
    private fun formatPercentage(percentage: Double): String {
        val oneDecimalPlacesFormat = DecimalFormat("#0.0")
        val noDecimalPlacesFormat = DecimalFormat("#0")
        val text: String
        if (percentage == 100.0) {
            text = noDecimalPlacesFormat.format(percentage)
        } else {
            text = oneDecimalPlacesFormat.format(percentage)
        }
        return text
    }

    override fun getItemCount(): Int {
        return poll.getPollOptions().size
    }

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        val option = poll.getPollOptions()[position]
        val optionText = option.option
        holder.itemView.findViewById<TextView>(R.id.title).text = optionText
        holder.option = option
        holder.itemView.findViewById<TextView>(R.id.percentage_text).visibility = View.GONE

        // The divider is hidden on the first row so it only appears between rows.
        if (position == 0) {
            holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }

        // Results are shown when the poll is closed, after voting if enabled, or always if enabled
        if (poll.isClosed() || currentAnswer != null && poll.showsResultsAfterVoting() || poll.showsResultsAlways()) {
            // When results show only because showsResultsAlways is on, the status icon stays
            // visible so the user can still vote.
            if (poll.isClosed() || currentAnswer != null) {
                holder.itemView.findViewById<ImageView>(R.id.status).visibility = View.GONE
            }
            holder.itemView.findViewById<TextView>(R.id.percentage_text).visibility = View.VISIBLE
            if (poll.isLeadingOption(option)) {
                holder.itemView.findViewById<TextView>(R.id.top_choice).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.top_choice).visibility = View.GONE
            }
            val percentage = poll.percentageOf(option.id)
            holder.itemView.findViewById<TextView>(R.id.percentage_text).text = formatPercentage(percentage) + "%"
            if (isChosenOption(option)) {
                holder.itemView.findViewById<TextView>(R.id.your_choice).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.your_choice).visibility = View.GONE
            }
            // The badge card is kept only for rows that show a leading or your-choice badge.
            if (!poll.isLeadingOption(option) && !isChosenOption(option)) {
                holder.itemView.findViewById<LinearLayout>(R.id.choice_card).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.choice_card).visibility = View.VISIBLE
            }
        } else {
            // Choice view: every result element is hidden, and the icon is checked only for the
            // option the user already picked.
            holder.itemView.findViewById<ImageView>(R.id.status).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.your_choice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.top_choice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.percentage_text).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.status).setImageBitmap(uncheckedIcon)
            if (isChosenOption(option)) {
                holder.itemView.findViewById<ImageView>(R.id.status).setImageBitmap(checkedIcon)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.status).setImageBitmap(uncheckedIcon)
            }
        }

        (holder.itemView.findViewById<TextView>(R.id.percentage_text).background as GradientDrawable).setColor(barColors[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        // Passing false lets the RecyclerView attach the view itself.
        val itemView = inflater.inflate(R.layout.poll_option_card, parent, false)
        return PollOptionViewHolder(itemView)
    }

    /**
     * option is assigned in onBindViewHolder and read when tapped, so a recycled holder submits
     * whatever option it currently shows.
     */
    inner class PollOptionViewHolder(itemView: View) : ViewHolderBase(itemView) {

        var option: PollOption? = null

        init {
            // The listener is set once per holder, not on each bind, and reads the bound option at
            // click time.
            itemView.setOnClickListener(ChoiceClickListener(itemView))
            applyTheme()
        }

        override fun applyTheme() {
            // Resets the dimmed alpha a pending submission may have left on a recycled view.
            itemView.findViewById<ImageView>(R.id.status).alpha = 1.0F
            themer.styleCardAll(itemView.findViewById<RelativeLayout>(R.id.card), Arrays.asList(itemView.findViewById<TextView>(R.id.title), itemView.findViewById<TextView>(R.id.your_choice), itemView.findViewById<TextView>(R.id.top_choice)), ArrayList())
            itemView.findViewById<View>(R.id.divider).setBackgroundColor(themer.textOnCardColor)
            itemView.findViewById<View>(R.id.divider).alpha = 0.1F
            itemView.findViewById<TextView>(R.id.percentage_text).setTextColor(themer.whiteColor())
            themer.styleOutlinedTextDark(itemView.findViewById(R.id.top_choice))
            themer.styleOutlinedTextDark(itemView.findViewById(R.id.your_choice))
        }

        inner class ChoiceClickListener(private val itemView: View) : View.OnClickListener {
            override fun onClick(view: View?) {
                // Submission goes through LoginGuard.requireLogin with the action, never straight
                // to the service.
                LoginGuard.requireLogin(context, level, ChoiceSubmitAction(view))
            }

            inner class ChoiceSubmitAction(private val view: View?) : Action {
                override fun perform() {
                    // Closed polls, an existing answer or a request in flight all make the tap a
                    // no-op.
                    if (!poll.isClosed()) {
                        if (currentAnswer == null && !answerPending) {
                            val builder = JsonBuilder()
                            builder.put("poll_identity", poll.getIdentity())
                            // option is non-null here because a holder can only be tapped after it
                            // has been bound.
                            builder.put("poll_option_id", option!!.id)
                            val jsonRepresentation = builder.build()
                            val answer = PollOptionRef(jsonRepresentation)
                            // Dims the icon while the request is pending. The response restores
                            // full opacity.
                            itemView.findViewById<ImageView>(R.id.status).alpha = 0.5F
                            // Set before the request starts so a quick second tap returns early at
                            // the check above.
                            answerPending = true
                            pollService.submitAnswers(answer, ChoiceSubmitCallback(answer))
                        }
                    }
                }

                inner class ChoiceSubmitCallback(private val answer: PollOptionRef) : IndexedCallback<String>() {
                    /**
                     * currentAnswer stays null, so after the flag and icon are reset the user can
                     * tap again to retry.
                     */
                    override fun onFailure(index: Int, errors: List<String>?) {
                        answerPending = false
                        this@PollOptionViewHolder.itemView.findViewById<ImageView>(R.id.status).alpha = 1.0F
                        ToastUtils.showInfoToast(context, strings.getString("poll_answer.message.error"))
                    }

                    override fun onSuccess(index: Int, data: String) {
                        // If the fragment is no longer added, nothing is updated and the answer is
                        // not recorded.
                        if (view != null && fragment.isAdded) {
                            this@PollOptionViewHolder.itemView.findViewById<ImageView>(R.id.status).alpha = 1.0F
                            if (fragment.isAdded) {
                                // Rebuilds the poll by serializing it to JSON, replacing
                                // poll_options with the array parsed from the response, and
                                // constructing a new Poll, so the percentages come from the
                                // server's counts.
                                val pollJson = JsonParser.parseObject(poll.toString())
                                val pollBuilder = JsonBuilder(pollJson)
                                pollBuilder.putArray("poll_options", JsonParser.parseArray(data))
                                val newPollJson = pollBuilder.build()
                                poll = Poll(newPollJson)
                                currentAnswer = answer
                                // Every row is redrawn because setting currentAnswer can switch
                                // all rows from the choice view to the results view.
                                notifyDataSetChanged()
                                ToastUtils.showErrorToast(context, strings.getString("poll_answer.message.success"))
                                // Broadcasts the updated poll JSON with the poll item type so that
                                // other EventBus subscribers can refresh.
                                EventBus.getDefault().post(PostEvent(poll.toString(), Poll.Companion.itemType()))
                            }
                        }
                    }
                }
            }
        }
    }
}
