package io.aida.plato.components.chatkit.messages

import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.chatkit.commons.models.IMessage

/**
 * Rows of a MessagesList: position 0 is the newest message. Messages whose author is senderId are
 * drawn on the right in the accent colour, the others on the left in the card colour with the
 * author's name. imageLoader is the picture loader (image view, url, payload) for messages with
 * pictures; the messages shown here are text only.
 */
class MessagesListAdapter<MESSAGE : IMessage>(
        private val senderId: String?,
        private val imageLoader: (ImageView, String?, Any?) -> Unit,
        private val themer: ColorTheme,
        private val localiser: LocalizedStringProvider
) : RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder>() {

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }

    private val items = ArrayList<MESSAGE>()
    private var loadMoreListener: OnLoadMoreListener? = null
    private var requestedFor = -1

    fun setLoadMoreListener(listener: OnLoadMoreListener?) {
        loadMoreListener = listener
    }

    /** Adds a new message at the bottom of the chat, scrolling to it when scroll is set. */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll) {
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Adds older messages above the loaded ones. The list comes newest first; with reverse set it
     * comes oldest first and is turned around.
     */
    fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        val ordered = if (reverse) messages.reversed() else messages
        val start = items.size
        items.addAll(ordered)
        notifyItemRangeInserted(start, ordered.size)
    }

    /** Called when the oldest loaded message shows; asks once per list size for the next page. */
    internal fun requestMore() {
        val listener = loadMoreListener ?: return
        if (requestedFor == items.size) {
            return
        }
        requestedFor = items.size
        val pageSize = 20
        listener.onLoadMore(items.size / pageSize + 1, items.size)
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return if (isOutgoing(items[position])) 1 else 0
    }

    private fun isOutgoing(message: MESSAGE): Boolean {
        return senderId != null && message.user != null && senderId == message.user.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val padding = (8 * density).toInt()

        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.setPadding(padding, padding / 2, padding, padding / 2)
        row.gravity = if (viewType == 1) Gravity.END else Gravity.START

        val bubble = LinearLayout(context)
        bubble.orientation = LinearLayout.VERTICAL
        bubble.setPadding(padding, padding, padding, padding)
        val background = GradientDrawable()
        background.cornerRadius = 12 * density
        background.setColor(if (viewType == 1) themer.accentColor() else themer.cardColorValue())
        bubble.background = background

        val author = TextView(context)
        author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        author.setTextColor(themer.linkColor())
        val text = TextView(context)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        text.setTextColor(if (viewType == 1) themer.secondaryColor() else themer.titleColor())
        val time = TextView(context)
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        time.setTextColor(if (viewType == 1) themer.secondaryColor() else themer.subtitleColor())

        bubble.addView(author)
        bubble.addView(text)
        bubble.addView(time)
        row.addView(bubble, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return MessageViewHolder(row, author, text, time)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = items[position]
        val outgoing = isOutgoing(message)
        holder.author.visibility = if (outgoing) android.view.View.GONE else android.view.View.VISIBLE
        holder.author.text = message.user?.fullName ?: ""
        holder.text.text = message.text
        val createdAt = message.createdAt
        holder.time.text = if (createdAt != null) DateFormat.getTimeFormat(holder.itemView.context).format(createdAt) else ""
    }

    class MessageViewHolder(view: LinearLayout, val author: TextView, val text: TextView, val time: TextView) : RecyclerView.ViewHolder(view)
}
