package io.aida.plato.components.lists

import android.content.Context
import android.content.DialogInterface
import android.view.View
import event.bus.core.EventHub
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.AppNotification
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Likable
import io.aida.plato.models.Post
import io.aida.plato.repository2.ItemFeature2
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

abstract class TimelineItemViewHolder<V>(itemView: View) : GenericItemViewHolder<V>(itemView) where V : Item, V : Comparable<V> {

    /**
     * A listener that does nothing, for dialog buttons that need no action.
     */
    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    protected inner class LikeClickListener(private val context: Context,
                                            private val level: Level) : View.OnClickListener {
        override fun onClick(view: View) {
            // The like or unlike goes through LoginGuard with this context and level instead of
            // running directly.
            LoginGuard.requireLogin(context, level, LikeClickAction())
        }

        private inner class LikeClickAction : Action {
            override fun execute() {
                // Only Post and AppNotification items are cast to Likable; taps on any other
                // subtitle do nothing.
                if (getItem().getSubtitle() == Post.itemType() || getItem().getSubtitle() == AppNotification.itemType()) {
                    // items of these types are likable
                    val likable = getItem() as Likable
                    val jsonObject = JsonBuilder()
                    jsonObject.put("user_id", CurrentUser.getUserId(context, level))
                    jsonObject.put("item_id", likable.getId2())
                    // This record is saved locally after a like succeeds and deleted after an
                    // unlike succeeds, which keeps the findLocal check in step.
                    val itemViewRecord = ItemViewRecord(jsonObject.build())
                    val itemLoader = getItemLoaderFor(getItem().getSubtitle())
                    val userPostLike = itemLoader.findLocal(likable.getId2())
                    // A local record for this item means it is already liked, so the tap unlikes
                    // it; no record means the tap likes it.
                    if (userPostLike == null) {
                        // The liked icon appears before the request finishes;
                        // LikeCallback.onFailure switches back to the unliked icon.
                        showLikedIcon()
                        // Half alpha marks a request in flight; both callbacks restore full alpha
                        // whether they succeed or fail.
                        getLikeImage().alpha = 0.5f
                        itemLoader.likeItem<String>(likable, LikeCallback(itemLoader, itemViewRecord))
                    } else {
                        getLikeImage().alpha = 0.5f
                        itemLoader.unlikeItem<String>(likable, UnlikeCallback(itemLoader, itemViewRecord))
                    }
                }
            }

            private inner class LikeCallback(private val itemLoader: ItemFeature2, private val itemViewRecord: ItemViewRecord) : LoadCallback<String>() {
                override fun onFailure(list: List<String>) {
                    getLikeImage().alpha = 1.0f
                    ToastUtils.showInfoToast(context, "Like failed")
                    showUnlikedIcon()
                }

                override fun onSuccess(data: String) {
                    getLikeImage().alpha = 1.0f
                    itemLoader.saveLocal(itemViewRecord, true)
                    showLikedIcon()
                    EventHub.getInstance().publish(PostEvent(data, getItem().getSubtitle()))
                }
            }

            private inner class UnlikeCallback(private val itemLoader: ItemFeature2, private val itemViewRecord: ItemViewRecord) : LoadCallback<String>() {
                override fun onFailure(list: List<String>) {
                    getLikeImage().alpha = 1.0f
                    ToastUtils.showInfoToast(context, "Post unlike failed")
                }

                override fun onSuccess(data: String) {
                    getLikeImage().alpha = 1.0f
                    itemLoader.deleteLocal(itemViewRecord)
                    showUnlikedIcon()
                    EventHub.getInstance().publish(PostEvent(data, getItem().getSubtitle()))
                }
            }
        }
    }
}
