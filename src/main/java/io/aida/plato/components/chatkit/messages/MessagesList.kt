package io.aida.plato.components.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView of chat messages, newest at the bottom. Scrolling up to the oldest loaded message
 * asks the adapter's load-more listener for the next (older) page.
 */
class MessagesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    fun <MESSAGE : io.aida.plato.components.chatkit.commons.models.IMessage> setAdapter(adapter: MessagesListAdapter<MESSAGE>?) {
        if (adapter == null) {
            super.setAdapter(null)
            return
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        setLayoutManager(layoutManager)
        itemAnimator = null
        super.setAdapter(adapter)
        clearOnScrollListeners()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val total = adapter.itemCount
                if (total > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1) {
                    adapter.requestMore()
                }
            }
        })
    }
}
