/*
 * Runs the chat section of the live session screen. show builds a reversed RecyclerView and an
 * input with a send button into session_chat_container once. It also registers an observer that
 * redraws the list whenever chatMessagesLiveData changes. Sending calls PostManager.submitPost
 * with the session's identity. On success the new post goes to index 0 of a list built from the
 * current value, the list is written back to the LiveData, and the view scrolls to it.
 * MessagesAdapter keeps no copy of the messages; it reads the LiveData's current value each time.
 */
package io.aida.plato.activities.nunify.agenda.sessiondetail

import android.app.Activity
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.R
import io.aida.plato.activities.agenda.AgendaFeatureFlags
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.PostList
import io.aida.plato.models.Post
import io.aida.plato.models.Session
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostManager
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ToastUtils

/**
 * The chat section of the live session screen: the session's messages, newest first, from
 * chatMessagesLiveData (the session channel adds the others' messages there), and an input that
 * posts a message to the session. A sent message is put at the front of the list on success.
 */
class SessionChatPresenter(val activity: Activity, private val fragment: LiveSessionFragment, val level: Level, val view: View,
                           val themer: ColorTheme, val localiser: LocalizedStringProvider, val agendaConfig: AgendaFeatureFlags,
                           sessionsService: SessionRepository, val userService: UserApi, val postsService: PostManager,
                           val session: Session, val chatMessagesLiveData: MutableLiveData<List<Post>>) {
    /**
     * started keeps show from building twice and keeps onNewMessage from touching list before it
     * exists.
     */
    private var started = false
    /**
     * sending stays true from a tap until its callback answers; together with the disabled button
     * it blocks a second send in the meantime.
     */
    private var sending = false
    /**
     * Reading list before show throws, which is why onNewMessage checks started.
     */
    private lateinit var list: RecyclerView
    private val adapter = MessagesAdapter()

    /**
     * Builds the section into session_chat_container on the first call; later calls keep it.
     */
    fun show() {
        if (started) {
            return
        }
        started = true
        // dp(8) is 16 px at a display density of 2.0.
        val pad = dp(8)
        val container = view.findViewById<ViewGroup>(R.id.session_chat_container)
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        list = RecyclerView(activity)
        // Newest first at the bottom, like the question list.
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        list.adapter = adapter
        // With a height of 0 and a weight of 1, the list takes all the height the input row leaves
        // over.
        content.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val inputRow = LinearLayout(activity)
        inputRow.orientation = LinearLayout.HORIZONTAL
        inputRow.setPadding(pad, pad, pad, pad)
        val input = EditText(activity)
        input.hint = localiser.getString("chat.labels.placeholder")
        input.setTextColor(themer.subtitleColor())
        val send = Button(activity)
        send.text = localiser.getString("chat.labels.send")
        // The input takes the row's free width; the send button keeps its natural size.
        inputRow.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        inputRow.addView(send)
        content.addView(inputRow)
        // Anything the container already held is cleared before the section is added.
        container.removeAllViews()
        container.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        send.setOnClickListener {
            val text = input.text.toString()
            // Blank or whitespace-only text is ignored, and so is a tap while a send is pending.
            if (!sending && text.isNotBlank()) {
                sending = true
                send.isEnabled = false
                // Only the text and the session identity are given; every other argument is null.
                postsService.submitPost(null, text, null, null, null, null, null, null, session.identity, object : LoadCallback<Post>() {
                    override fun onSuccess(items: Post) {
                        sending = false
                        send.isEnabled = true
                        // The input is cleared only on success, so the text of a failed message
                        // stays for another try.
                        input.setText("")
                        // With no value yet, the list starts empty and the new post becomes its
                        // only message.
                        val messages = chatMessagesLiveData.value?.let { PostList(it) } ?: PostList()
                        messages.add(0, items)
                        // Setting the value notifies the observer registered below, which redraws
                        // the list.
                        chatMessagesLiveData.value = messages
                        onNewMessage()
                    }

                    override fun onFailure(errors: List<String>?) {
                        sending = false
                        send.isEnabled = true
                        ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                    }
                })
            }
        }
        // The observer is tied to the fragment's lifecycle: it runs only while the fragment is
        // started and is removed when the fragment is destroyed. Any change redraws every row.
        chatMessagesLiveData.observe(fragment, Observer { adapter.notifyDataSetChanged() })
    }

    /**
     * A message arrived at the front of the list: scrolls to it.
     */
    fun onNewMessage() {
        if (started) {
            list.smoothScrollToPosition(0)
        }
    }

    /**
     * Converts dp to whole pixels for the current display, dropping the fraction: 8 dp at density
     * 1.5 is 12 px.
     */
    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics).toInt()

    private inner class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.MessageHolder>() {
        inner class MessageHolder(val name: TextView, val text: TextView, root: View) : RecyclerView.ViewHolder(root)

        // A null value counts as an empty list.
        override fun getItemCount(): Int = chatMessagesLiveData.value?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
            val root = LinearLayout(parent.context)
            root.orientation = LinearLayout.VERTICAL
            // Each message gets 12 dp of padding on the sides and 6 dp above and below.
            root.setPadding(dp(12), dp(6), dp(12), dp(6))
            root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val name = TextView(parent.context)
            name.setTypeface(name.typeface, Typeface.BOLD)
            val text = TextView(parent.context)
            root.addView(name)
            root.addView(text)
            themer.styleLinkTexts(listOf(text), listOf(name))
            return MessageHolder(name, text, root)
        }

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            // If the value is null at bind time, the row keeps whatever it showed before.
            val message = chatMessagesLiveData.value?.get(position) ?: return
            holder.name.text = message.getUser().fullName
            holder.text.text = message.getText()
        }
    }
}
