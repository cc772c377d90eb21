/*
 * Shows a poll's options as themed cards in a RecyclerView and lets a logged-in user answer by
 * tapping one. The adapter looks up the user's stored answer once when it is created.
 * onBindViewHolder combines that answer with the poll's closed state and the current user's admin
 * flag to decide which of the status icon, percentage, your-choice label and top-choice label to
 * show. A tap on an open poll saves a PollOptionRef through PollAnswersFeature. On success the
 * adapter rebuilds `poll` from the returned option list, stores the new `answer`, redraws every
 * row and posts a PostEvent on the EventBus, so the click callback and binding share both fields.
 */
package io.aida.plato.poll.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Poll
import io.aida.plato.models.PollOption
import io.aida.plato.models.PollOptionRef
import io.aida.plato.app.R
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.PollAnswersFeature
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.Display
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import java.text.DecimalFormat

/**
 * `poll` is a var because a successful answer replaces it with a copy that carries the server's
 * updated option list.
 */
class PollOptionAdapter(
    private val context: Context,
    private val level: Level,
    private val featureId: String,
    private val userService: UserApi,
    private var poll: Poll,
    private val fragment: Fragment
) :
    RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val themer = ColorTheme(context, level)
    private val pollService =
        PollAnswersFeature(context, featureId, level)

    private val localizer = LocalizedStringProvider(context, level)

    init {

        // Tints the checked and unchecked icon drawables with the card text colour once, at
        // construction.
        Display.setIconColor(
            context, R.drawable.poll_checked,
            themer.textOnCardColor
        )
        Display.setIconColor(
            context, R.drawable.poll_unchecked,
            themer.textOnCardColor
        )
    }


    /**
     * Runs at construction, so the palette size is the option count of the poll passed in;
     * onBindViewHolder picks a colour by row position.
     */
    private val optionColors = themer.generatePalette(themer.cardColor(), itemCount)

    /**
     * Stays null when the user is not logged in or has no stored answer; it is set here by the
     * init block and by the save callback.
     */
    private var answer: PollOptionRef? = null

    init {
        // The lookup runs only for a logged-in user, so for anyone else `answer` stays null and
        // non-admins see no percentages.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun execute() {
                answer = pollService.findById(poll.getIdentity())
            }
        })
    }

    /**
     * Returns 100.0 as "100" and every other value with one decimal, for example 42.857 as "42.9"
     * and 0.0 as "0.0".
     */
    private fun formatPercentage(v: Double):String{
        val oneDecimalFormarter = DecimalFormat("#0.0")
        val intFormatter = DecimalFormat("#0")

        var formattedPercentage =  if(v == 100.0){
            intFormatter.format(v)
        }else{
            oneDecimalFormarter.format(v)
        }

        return formattedPercentage
    }

    /**
     * True only when the user is logged in, an answer is known and its option id equals this
     * option's id.
     */
    private fun isUserChoice(v: PollOption):Boolean{
        return  LoginGuard.isLoggedIn(context, level) &&
                answer != null &&
                v.getId()==answer!!.getPollOptionId()
    }

    inner class PollOptionViewHolder(itemView: View) : ViewHolderBase(itemView) {

        /**
         * Set by onBindViewHolder through setOption, and read with !! when the card is tapped.
         */
        private var option: PollOption? = null
        init {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LoginGuard.requireLogin(context, level, object : Action {
                        override fun execute() {

                            // Nothing is sent for a closed poll; the tap is then ignored.
                            if(!poll.isClosed()){
                               // The payload holds only the poll identity and the chosen option
                               // id.
                               val builder = JsonBuilder()
                               builder.put("poll_identity", poll.getIdentity())
                               builder.put("poll_option_id", option!!.getId())
                               val json = builder.build()
                                val u = PollOptionRef(json)

                                // Dims the status icon to show the save is pending; both callbacks
                                // set it back to full opacity.
                                itemView.findViewById<ImageView>(ResourceIds.status).alpha = .5f

                                pollService.saveWithCallback(u, object: IndexedCallback<String>(){
                                    override fun onFailure(i: Int, errors: List<String>) {
                                        itemView.findViewById<ImageView>(ResourceIds.status).alpha = 1f
                                        ToastUtils.showErrorToast(context,
                                            localizer.getString("poll_answer.message.error")
                                        )
                                    }
                                    // The `answer` parameter is the server reply, a JSON array of
                                    // options, and it shadows the adapter field, so the field is
                                    // written through this@PollOptionAdapter.
                                    override fun onSuccess(i: Int, answer: String) {
                                        if(u != null){
                                            // These checks stop the callback from changing views
                                            // or showing toasts once the fragment has lost its
                                            // activity or view.
                                            if(isFragmentActive()){
                                                itemView.findViewById<ImageView>(ResourceIds.status).alpha = 1f
                                                if(isFragmentActive()){
                                                    // Copies the poll by serialising it and parsing it
                                                    // back, then swaps in the returned "poll_options"
                                                    // array so the percentages come from the server.
                                                    val pObject= JsonParser.parseObject(poll.toString())
                                                    val modifiedBuilder = JsonBuilder(pObject)
                                                    modifiedBuilder.putArray("poll_options", JsonParser.parseArray(answer))
                                                    val modifiedJson = modifiedBuilder.build()
                                                    poll = Poll(modifiedJson)
                                                    this@PollOptionAdapter.answer = u
                                                    // Every row must rebind, because a non-null answer
                                                    // changes what all of them show.
                                                    notifyDataSetChanged()
                                                    ToastUtils.showSuccessToast(context,
                                                        localizer.getString("poll_answer.message.success")
                                                    )
                                                    // Sends the updated poll JSON with its model type to
                                                    // any EventBus subscribers.
                                                    EventBus.getDefault().post(PostEvent(poll.toString(), Poll.modelType()))
                                                }
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            })
            // Theming happens once per holder when it is created, not on each bind.
            applyTheme()
        }

        /**
         * Active means the fragment has both an activity and a view.
         */
        private fun isFragmentActive():Boolean {
            if(fragment.activity != null && fragment.view != null){
                return true
            }
            return false
        }

        fun getOption(): PollOption? {
            return option
        }

        fun setOption(option: PollOption?) {
            this.option = option
        }

        override fun applyTheme() {
            // Puts the status icon back to full opacity, undoing any pending-save dimming.
            itemView.findViewById<ImageView>(ResourceIds.status).alpha = 1f

            val card = itemView.findViewById<RelativeLayout>(ResourceIds.card)

            val textViewsToBeStyled = listOf(itemView.findViewById<TextView>(ResourceIds.title),
                itemView.findViewById<TextView>(ResourceIds.your_choice),
                itemView.findViewById<TextView>(ResourceIds.top_choice))

            themer.styleCardAll(card, textViewsToBeStyled, ArrayList())

            itemView.findViewById<View>(ResourceIds.divider).setBackgroundColor(themer.textOnCardColor)
            // The divider takes the card text colour at 10% opacity.
            itemView.findViewById<View>(ResourceIds.divider).alpha = .1f
            itemView.findViewById<TextView>(ResourceIds.percentage_text).setTextColor(themer.whiteColor())
            themer.styleOutlinedTextDark(itemView.findViewById<TextView>(ResourceIds.top_choice))
            themer.styleOutlinedTextDark(itemView.findViewById<TextView>(ResourceIds.your_choice))
        }
    }

    override fun getItemCount(): Int {
        return poll.getPollOptions().size
    }

    /**
     * Recycled holders keep the state of their previous row, so the labels and percentage start
     * hidden here and are shown again only when they apply.
     */
    override fun onBindViewHolder(holder: PollOptionViewHolder, i: Int) {
        val option = poll.getPollOptions().get(i)
        val optionTxt = option.getOption()
        val view = holder.itemView

        val titleTV = view!!.findViewById<TextView>(ResourceIds.title)
        titleTV.setText(optionTxt)

        //set option object
        holder.setOption(option)

        //percentage text, your-top choices
        val percentageTV = view!!.findViewById<TextView>(ResourceIds.percentage_text)
        percentageTV.setVisibility(View.GONE)

        val topChoiceTV = view!!.findViewById<TextView>(ResourceIds.top_choice)
        topChoiceTV.setVisibility(View.GONE)

        val yourChoiceTV = view.findViewById<TextView>(ResourceIds.your_choice)
        yourChoiceTV.setVisibility(View.GONE)


        //hide divider for first elem
        if(i == 0){
            // Only the first row has no divider above it.
            view!!.findViewById<View>(ResourceIds.divider).visibility = View.GONE
        }else{
            view!!.findViewById<View>(ResourceIds.divider).visibility = View.VISIBLE
        }

        //hide status if poll closed
        //or if the user already answered
        if((poll.isClosed() || answer != null)){
            // The status icon is hidden when the poll is closed or the user has already answered.
            val statusImg = view!!.findViewById<ImageView>(ResourceIds.status)
            statusImg.setVisibility(View.GONE)
        }

        //show percentage for admin and user answered
        val currentUser = userService.getCurrentUser()
        // A logged-out user, meaning getCurrentUser returned null, is never treated as admin.
        val is_admin = currentUser != null
                && currentUser.isAdmin()
        // Percentages are shown to admins at any time and to other users once they have answered.
        if(is_admin || answer != null){
            val percentageTV = view!!.findViewById<TextView>(ResourceIds.percentage_text)
            percentageTV.setVisibility(View.VISIBLE)
            val percentage = poll.getOptionPercentage(option.getId())

            val formattedPercentage = formatPercentage(percentage)

            percentageTV.setText("${formattedPercentage}%")
           if(isUserChoice(option)){
              view!!.findViewById<TextView>(ResourceIds.your_choice).visibility=  View.VISIBLE
            }else{
               view!!.findViewById<TextView>(ResourceIds.your_choice).visibility=  View.GONE
           }

            // Among rows with a percentage, the choice card stays visible only for a leading
            // option or the user's own choice.
            if(!poll.isLeadingOption(option) && !isUserChoice(option))
             view!!.findViewById<LinearLayout>(ResourceIds.choice_card).visibility = View.GONE
            else
             view!!.findViewById<LinearLayout>(ResourceIds.choice_card).visibility = View.VISIBLE
            // More than one row can show the top-choice label if isLeadingOption is true for
            // several options.
            if(poll.isLeadingOption(option))
             topChoiceTV.visibility = View.VISIBLE

            // Assumes the percentage background is a GradientDrawable and fills it with this
            // position's palette colour.
            val percentageBg = percentageTV.background as GradientDrawable
            percentageBg.setColor(optionColors[i])
        }
    }

    /**
     * Every row uses the same card layout whatever the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PollOptionViewHolder {
        val view = inflater.inflate(R.layout.poll_option_card, parent, false)
        return PollOptionViewHolder(view)
    }

}
