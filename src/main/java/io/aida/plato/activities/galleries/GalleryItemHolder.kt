/*
 * Binds one gallery item's footer: the likers summary, like and comment counts, the like icon
 * state, and the comment and like buttons. A subclass supplies the concrete views through the
 * abstract getters. The caller must set item before bindData runs or a button is tapped, because
 * both dereference it with !!. A like tap toggles on whether likeCommentService already holds a
 * local record for the item: the icon changes at once, the server call is made, and on success the
 * local record is saved or deleted and a PostEvent is posted on the EventBus.
 */
package io.aida.plato.activities.galleries

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Gallery
import io.aida.plato.models.GalleryItem
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Likable
import io.aida.plato.repository2.GalleryItemSource
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

abstract class GalleryItemHolder(val context: Context, val level: Level, val themer: ColorTheme, val localiser: LocalizedStringProvider, val galleryConfig: GalleryOptions, val album: Gallery, private val likeIcon: Bitmap, private val likeFilledIcon: Bitmap, private val commentIcon: Bitmap, val view: View, val likeCommentService: GalleryItemSource) : ViewHolderBase(view) {

    /**
     * The bound item is read when a button is tapped, not when the listener is set, so rebinding a
     * new item makes the existing listeners act on the new item.
     */
    var item: GalleryItem? = null

    fun getItemView(): View = itemView

    /**
     * Zero becomes an empty string so the count label is left blank; for example, 0 gives "" and
     * 12 gives "12".
     */
    private fun formatCount(count: Int?): String {
        var countString = ""
        if (count != 0) {
            countString = count.toString()
        }

        return countString
    }

    fun bindListeners() {
        themer.styleLinks(listOf(getLikesCountView(), getCommentsCountView(), getLikersView()))
        itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.comment).setImageBitmap(commentIcon)

        // The comment screen gets the item's string form as "data", along with its id, the album
        // id and the gallery item type name.
        itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.comment).setOnClickListener {
            var intent = Intent(context, CommentsModalActivity::class.java)

            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("data", item.toString())
            builder.putString("identity", item!!.id)
            builder.putString("feature_id", album!!.id)
            builder.putString("type", GalleryItem.typeName())
            builder.build()
            context.startActivity(intent)
        }

        itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).setOnClickListener {
            // The like toggle runs inside the Action passed to LoginGuard.requireLogin, so it
            // happens only if that guard executes the Action.
            LoginGuard.requireLogin(context, level, object: Action {
                override fun execute() {
                    // The cast requires the bound item to be Likable; its itemId keys both the
                    // local lookup and the like record built below.
                    val likable = item as Likable

                    val jsonBuilder = JsonBuilder()
                    jsonBuilder.put("user_id", CurrentUser.getUserId(context, level))
                    jsonBuilder.put("item_id", likable.itemId)
                    val likeJson = jsonBuilder.build()
                    // This record of the user's like is saved locally after a successful like and
                    // passed to deleteItem after a successful unlike.
                    val like = ItemViewRecord(likeJson)

                    // A local record means the user already likes the item, so the tap unlikes it;
                    // no record means the tap likes it.
                    val dbLike = likeCommentService!!.findById(likable.itemId)
                    if (dbLike == null) {
                        // The filled icon appears before the server answers, and half alpha marks
                        // the request as pending; onFailure reverts the icon to unfilled.
                        showLikeFilled()
                        itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = .5F
                        likeCommentService!!.likeItem(likable, object: LoadCallback<String>() {
                            override fun onSuccess(data: String) {
                                itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = 1F
                                // The local record is saved only after the server accepts the
                                // like, so findById stays in step for the next tap and for
                                // bindData.
                                likeCommentService!!.saveAndSync(like)
                                showLikeFilled()
                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, GalleryItem.typeName()))
                            }

                            override fun onFailure(errors: List<String>) {
                                ToastUtils.showInfoToast(context, localiser.getString("connection.message.error"))
                                itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = 1F
                                showLikeUnfilled()
                            }
                        })
                    } else {
                        itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = .5F
                        likeCommentService!!.unlikeItem(likable, object: LoadCallback<String>() {
                            override fun onSuccess(data: String) {
                                itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = 1F
                                likeCommentService!!.deleteItem(like)
                                showLikeUnfilled()
                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, GalleryItem.typeName()))
                            }

                            // On unlike failure a toast is shown and full alpha is restored, and
                            // the icon keeps its filled image.
                            override fun onFailure(errors: List<String>) {
                                ToastUtils.showInfoToast(context, localiser.getString("connection.message.error"))
                                itemView.findViewById<AspectImageView>(io.aida.plato.ids.ResourceIds.like).alpha = 1F
                            }
                        })
                    }
                }
            })
        }
    }

    fun bindData() {
        // The footer and divider are hidden only when all three options compare equal to false; if
        // any one is shown, both stay visible. The divider may be absent, hence the safe calls.
        if (galleryConfig.showShare == false && galleryConfig.showLikes == false && galleryConfig.showComments == false) {
            getFooterView().visibility = View.GONE
            getDividerView()?.visibility = View.GONE
        } else {
            getFooterView().visibility = View.VISIBLE
            getDividerView()?.visibility = View.VISIBLE
        }

        val likable = item!!

        // An empty likers text hides the likers line.
        if (StringUtils.isNotEmpty(buildLikersText(likable))) {
            getLikersView().visibility = View.VISIBLE
            getLikersView().text = buildLikersText(likable)
        } else {
            getLikersView().visibility = View.GONE
        }

        val commentsCount = formatCount(likable.commentsCount)
        getCommentsCountView().text = commentsCount
        if (StringUtils.isNotEmpty(commentsCount)) {
            // Screen readers get the count with a label, for example "3 Comments"; a blank count
            // clears the description.
            getCommentsCountView().setContentDescription("$commentsCount Comments")
        } else {
            getCommentsCountView().setContentDescription("")
        }

        val likesCount = formatCount(likable.likesCount)
        getLikesCountView().text = likesCount
        if (StringUtils.isNotEmpty(likesCount)) {
            getLikesCountView().setContentDescription("$likesCount Likes")
        } else {
            getLikesCountView().setContentDescription("")
        }

        // The filled or unfilled icon is chosen from the local like record, inside the login
        // guard's Action, so it is set only if that Action runs.
        LoginGuard.requireLogin(context, level, object: Action {
            override fun execute() {
                if (likeCommentService!!.findById(item!!.itemId) != null) {
                    showLikeFilled()
                } else {
                    showLikeUnfilled()
                }
            }
        })

        // Like configuration
        if (galleryConfig.showLikes == true) {
            getLikeIconView().visibility = View.VISIBLE
            getLikesCountView().visibility = View.VISIBLE
        } else {
            // These option checks run after the likers text was set, so a hidden likes option also
            // hides the likers line even when it has text.
            getLikeIconView().visibility = View.GONE
            getLikesCountView().visibility = View.GONE
            getLikersView().visibility = View.GONE
        }

        // Comments configuration
        if (galleryConfig.showComments == true) {
            getCommentIconView().visibility = View.VISIBLE
            getCommentsCountView().visibility = View.VISIBLE
        } else {
            getCommentIconView().visibility = View.GONE
            getCommentsCountView().visibility = View.GONE
        }
    }

    abstract fun getFooterView(): View

    /**
     * Subclasses may have no divider and return null.
     */
    abstract fun getDividerView(): View?

    abstract fun getCommentsCountView(): TextView

    abstract fun getCommentIconView(): ImageView

    abstract fun getLikesCountView(): TextView

    abstract fun getLikeIconView(): ImageView

    abstract fun getLikersView(): TextView

    /**
     * The remainder comes from likesCount, not from the size of the likers list. With likers A and
     * B and likesCount 5, the text is "A, B & 3" plus the "more" label. With likers A and B and
     * likesCount 2, it is "A & B" plus the "two" label. A single liker gives "A" plus the "one"
     * label.
     */
    fun buildLikersText(likable: Likable): String {
        var likersText = ""

        if (likable.likers.size == 0) {
            likersText = ""
        } else if (likable.likers.size == 1) {
            likersText = likable.likers[0].firstName + " " + localiser.getString("like_likers.labels.one")
        } else if (likable.likers.size == 2 && likable.likesCount == 2) {
            likersText = likable.likers[0].firstName + " & " + likable.likers[1].firstName + " " + localiser.getString("like_likers.labels.two")
        } else {
            val remainingMembers = likable.likesCount - 2
            likersText = likable.likers[0].firstName + ", " + likable.likers[1].firstName + " & " + remainingMembers + " " + localiser.getString("like_likers.labels.more")
        }

        return likersText
    }

    fun showLikeFilled() {
        getLikeIconView().setImageBitmap(likeFilledIcon)
    }

    fun showLikeUnfilled() {
        getLikeIconView().setImageBitmap(likeIcon)
    }
}
