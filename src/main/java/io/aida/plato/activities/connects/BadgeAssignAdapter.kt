/*
 * Shows a list of badges as cards with an image and a title. When the adapter is built with assign
 * permission and a target user, tapping a card opens a confirmation dialog that assigns that badge
 * to the user, along with a typed reason. The secondary constructor sets canAssign and toUser only
 * after the primary init block has set up the context, theme and localizer. Each holder checks
 * canAssign once, when it is created, to decide whether to attach its click listener. After a
 * successful assignment, the returned user is posted on the default EventBus.
 */
package io.aida.plato.activities.connects

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.greenrobot.event.EventBus

import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Badge
import io.aida.plato.models.BadgeList
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BadgeManager
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils

import java.util.Arrays

/**
 * With only this constructor, canAssign stays false and toUser stays null, so the cards are for
 * display only.
 */
class BadgeAssignAdapter(context: Context, badges: BadgeList, level: Level) : RecyclerView.Adapter<BadgeAssignAdapter.BadgeViewHolder>() {
    private val badges: BadgeList
    private val level: Level
    private val inflater: LayoutInflater
    private val viewHelper: ColorTheme
    private val localizer: LocalizedStringProvider
    private val context: Context
    /**
     * This is set only together with canAssign = true. The click handler's toUser!! therefore runs
     * only when a target user was supplied.
     */
    private var toUser: User? = null
    private var canAssign = false

    /**
     * Kotlin runs the primary init block before this body, so the theme and localizer already
     * exist when these two fields are set.
     */
    constructor(context: Context, badges: BadgeList, level: Level, canAssign: Boolean, toUser: User) : this(context, badges, level) {
        this.canAssign = canAssign
        this.toUser = toUser
    }

    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        // The holder keeps the bound badge so that its single click listener assigns whichever
        // badge is bound at the moment of the tap, even after the view is recycled.
        holder.badge = badges.get(position)
        // A blank image URL falls back to the bundled sponsors drawable instead of leaving the
        // previous badge's image in the recycled view.
        if (StringUtils.isNotBlank(holder.badge!!.imageUrl)) {
            Picasso.get()
                .load(holder.badge!!.imageUrl)
                .into(holder.image)
        } else {
            Picasso.get()
                .load(R.drawable.sponsors)
                .into(holder.image)
        }
        holder.title.text = holder.badge!!.title
        // Styling is applied again on every bind, not once per holder.
        holder.applyFont()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        val view = inflater.inflate(R.layout.badge_item, parent, false)
        return BadgeViewHolder(view)
    }

    inner class BadgeViewHolder(view: View) : ViewHolderBase(view) {
        val image: ImageView
        val title: TextView
        var badge: Badge? = null
        fun applyFont() {
            viewHelper!!.styleCard(itemView, Arrays.asList(title), ArrayList<TextView>())
        }

        init {
            image = view.findViewById(R.id.badge_image)
            title = itemView.findViewById(R.id.title)
            // This flag is read only once per holder. Holders created without it never get a
            // listener.
            if (canAssign) {
                itemView.setOnClickListener {
                    val alertDialogBuilder: AlertDialog.Builder
                    alertDialogBuilder = AlertDialog.Builder(context)
                    val alertView: View = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_badge_assign, null)
                    alertDialogBuilder.setView(alertView)
                    val message: TextView = alertView.findViewById(R.id.message)
                    val comment: EditText = alertView.findViewById(R.id.comment)
                    comment.hint = localizer.getString("badge_assignment.labels.reason")
                    viewHelper.styleCardAll(alertView, Arrays.asList(message), ArrayList<TextView>())
                    viewHelper.applyBackgroundTexts(Arrays.asList<TextView>(comment))
                    val confirmationStatement: String = localizer.getString("badge_assignment.message.confirm")
                    // The confirmation text is followed by a space and the user's full name, for
                    // example "<confirm text> <full name>".
                    message.text = "$confirmationStatement ${toUser!!.fullName}"
                    comment.alpha = 0.8f
                    alertDialogBuilder.setPositiveButton(
                        localizer.getString("badge_assignment.labels.yes")
                    ) { _, _ ->
                        val reason: String = comment.text.toString()
                        // A new BadgeManager is built for each confirmed assignment.
                        val assignmentManager =  BadgeManager(context, level)
                        assignmentManager.assignBadge(
                            toUser!!, badge!!, reason, object : LoadCallback<User>() {
                                override fun onFailure(errors: List<String>) {
                                    ToastUtils.showInfoToast(
                                        context, localizer.getString("badge_assignment.message.error")
                                    )
                                }

                                override fun onSuccess(data: User) {
                                    ToastUtils.showErrorToast(
                                        context, localizer.getString("badge_assignment.message.success")
                                    )
                                    val eventBus: EventBus = EventBus.getDefault()
                                    // The event carries the updated user's string form and the
                                    // User event type, so subscribers elsewhere can react to the
                                    // change.
                                    eventBus.post(
                                        PostEvent(data.toString(), User.CREATOR.eventType())
                                    )
                                }
                            })
                    }
                    alertDialogBuilder.setNegativeButton(
                        localizer.getString("badge_assignment.labels.no")
                    ) { _, _ -> }
                    val alertDialog: Dialog = alertDialogBuilder.create()
                    alertDialog.show()
                    // Focus is requested after show() so the reason field is active once the
                    // dialog is on screen.
                    comment.requestFocus()
                }
            }
        }
    }

    init {
        this.context = context
        this.level = level
        this.badges = badges
        // The localizer and theme are built from the same context and level passed to the
        // constructor.
        localizer = LocalizedStringProvider(context, level)
        this.inflater = LayoutInflater.from(context)
        viewHelper = ColorTheme(context, level)
        // Created but not kept.
        UserApi(context, level)
    }
}
