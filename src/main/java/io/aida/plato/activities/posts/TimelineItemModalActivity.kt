package io.aida.plato.activities.posts

import android.view.View
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.components.lists.TimelineItemViewHolder
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Post
import io.aida.plato.models.ScheduleItem
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostRepository
import io.aida.plato.util.json.JsonParser

/**
 * Shows one timeline card (a post or a notification) on its own. The item comes either as
 * "data" (its JSON) with its "type" name, or as "item_id" of a post of the feature "feature_id",
 * which is then fetched. "show_likes", "show_comments" and "show_share" pick the card's buttons.
 */
open class TimelineItemModalActivity : ModalActivity() {

    private var holder: TimelineItemViewHolder<ScheduleItem>? = null

    override val modalTitle: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.adaptive_card

    override fun onAction() {
        markReady()
    }

    override fun initViews() {
        hideActionButton()
        val extras = extras!!
        // The card layout is inflated into the modal's content frame, so the holder looks its
        // views up there.
        holder = TimelineItemViewHolder(findViewById<View>(R.id.content_frame), level, this, themer,
                false, false,
                extras.getBoolean("show_comments", true),
                extras.getBoolean("show_likes", true),
                extras.getBoolean("show_share", true),
                bottomSheet, extras.getString("feature_id"), ArrayList())
    }

    override fun initData() {
        val extras = extras!!
        val data = extras.getString("data")
        if (data != null) {
            val item = parseItem(data, extras.getString("type"))
            if (item != null) {
                bindItem(item)
            } else {
                finish()
            }
            return
        }
        // Without the item itself, the post is fetched by its id from its feature.
        val itemId = extras.getString("item_id")
        val featureId = extras.getString("feature_id")
        if (itemId == null || featureId == null) {
            finish()
            return
        }
        PostRepository(this, featureId, level).fetchById(itemId, object : LoadCallback<String>() {
            override fun onSuccess(result: String) {
                if (!isFinishing) {
                    bindItem(Post(JsonParser.parseObject(result)))
                }
            }

            override fun onFailure(errors: List<String>?) {
                finish()
            }
        })
    }

    override fun refresh() {
    }

    private fun parseItem(data: String, type: String?): ScheduleItem? {
        return when (type) {
            Post.typeName() -> Post(JsonParser.parseObject(data))
            AppNotification.typeName() -> AppNotification(JsonParser.parseObject(data))
            else -> null
        }
    }

    private fun bindItem(item: ScheduleItem) {
        holder!!.reset()
        holder!!.bind(0, item)
    }

    override fun onPause() {
        super.onPause()
        holder?.releaseVideo()
        holder?.releaseAudio()
    }
}
