package io.aida.plato.activities.forum

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.models.PostList
import io.aida.plato.models.Post
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

/**
 * Forum posts as ForumPostViewHolder cards. Paging, filtering and row updates come from
 * FilterableListAdapter; this adds the calls the forum screens make after a post or a refresh.
 */
class ForumPostsAdapter(private val context: Context,
                        private val level: Level,
                        private val featureId: String,
                        posts: PostList,
                        listener: AdapterListener,
                        layout: View,
                        private val bottomSheet: BottomSheetLayout) :
        FilterableListAdapter<Post, ForumPostViewHolder>(context, level, posts, listener, layout) {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val list = layout.findViewById<RecyclerView>(R.id.list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForumPostViewHolder {
        val view = inflater.inflate(R.layout.forum_post_card, parent, false)
        return ForumPostViewHolder(view, level, context, featureId, themer, true, bottomSheet)
    }

    override fun onBindViewHolder(holder: ForumPostViewHolder, position: Int) {
        holder.bind(position, getVisibleItems()[position])
    }

    /**
     * A post already listed is updated in place; a new one goes on top.
     */
    fun addItem(post: Post) {
        if (getItems().contains(post)) {
            updateItem(post)
            return
        }
        getItems().add(0, post)
        getVisibleItems().add(0, post)
        notifyItemInserted(0)
    }

    /**
     * Shows exactly the given posts.
     */
    fun setItems(posts: PostList) {
        replaceAll(posts)
    }

    /**
     * Merges fetched posts in; newer ones wait behind the "new items" button.
     */
    fun refreshItems(posts: PostList) {
        addNewItems(posts)
    }

    fun scrollToTop() {
        list.smoothScrollToPosition(0)
    }
}
