/*
 * Shows every Poll in a PollList as a card, reading the list directly, with no filtering. Work
 * that is the same for every poll is done once per holder in init: card theming, the tinted poll
 * icon and the options layout manager. bind then fills in what belongs to one poll: an optional
 * question image loaded by Picasso, the question text, a new PollOptionAdapter for the answer
 * options and the relative time of the last update.
 */
package io.aida.plato.poll.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * The polls of a session, each as a poll card (image, question, time) with its answerable options,
 * the same card PollFragment shows for a single poll.
 */
class PollsAdapter(
        private val context: Context,
        private val polls: PollList,
        private val level: Level,
        private val featureId: String,
        private val userService: UserApi,
        private val fragment: Fragment
) : RecyclerView.Adapter<PollsAdapter.PollViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    /**
     * setLocale returns the same PrettyTime, so the property holds a formatter whose locale is
     * fixed when the adapter is created.
     */
    private val prettyTime = PrettyTime().setLocale(AppConfig.resolveLocale(context, level))

    override fun getItemCount(): Int = polls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder {
        return PollViewHolder(inflater.inflate(R.layout.nunify_poll, parent, false))
    }

    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        holder.bind(polls[position])
    }

    inner class PollViewHolder(view: View) : ViewHolderBase(view) {
        private val contentImage: AspectImageView = itemView.findViewById(ResourceIds.content_image)
        private val question: TextView = itemView.findViewById(ResourceIds.question)
        private val options: RecyclerView = itemView.findViewById(ResourceIds.options)
        private val time: TextView = itemView.findViewById(ResourceIds.time)

        init {
            // The question, poll label and time text views are styled together in the first list.
            // The second list is left empty.
            themer.styleCard(itemView.findViewById<LinearLayout>(ResourceIds.question_container),
                    Arrays.asList(question, itemView.findViewById<TextView>(ResourceIds.poll_label), time), ArrayList())
            themer.applyPrimaryCard(options)
            // The icon is tinted with the theme's link colour. It is the same for every poll, so
            // it is set here rather than in bind.
            itemView.findViewById<AspectImageView>(ResourceIds.poll_image)
                    .setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.polls, themer.linkColor()))
            // The layout manager is set once per holder, while the options adapter is replaced on
            // every bind.
            options.layoutManager = LinearLayoutManager(context)
        }

        fun bind(poll: Poll) {
            // Only a non-empty URL starts a load. Otherwise the view is GONE, so a recycled holder
            // does not show the previous poll's image.
            if (StringUtils.isNotEmpty(poll.questionImageUrl)) {
                contentImage.visibility = View.VISIBLE
                val request = Picasso.get().load(poll.questionImageUrl)
                request.placeholder(R.drawable.image_loading_placeholder)
                request.into(contentImage)
            } else {
                contentImage.visibility = View.GONE
            }
            question.text = poll.question
            // A new adapter is built on each bind, so option rows always come from the poll being
            // shown.
            options.adapter = PollOptionAdapter(context, level, featureId, userService, poll, fragment)
            time.text = prettyTime.format(poll.updatedAt)
        }
    }
}
