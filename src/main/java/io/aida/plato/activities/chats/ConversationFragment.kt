/*
 * Shows one chat conversation. It loads the conversation and its messages through
 * ConversationRepository, renders them in a MessagesList, posts new messages, and receives other
 * users' messages live over an ActionCable subscription. onCreate builds the repository, the
 * conversation (or just its id) from the fragment arguments, and the cable URI. onResume connects
 * the consumer and onPause disconnects it. Loading runs fetchConversation, then loadMessages, then
 * setupMessageList, switching the loading and retry overlays around each request. One MessageList
 * is kept in step with the adapter: every added message goes to both, so load-more paging can read
 * its lastTimestamp.
 */
package io.aida.plato.activities.chats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonPrimitive
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import io.aida.plato.Plato
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.base.StarterFragment
import io.aida.plato.base.ItemBinder
import io.aida.plato.components.chatkit.messages.MessagesList
import io.aida.plato.components.chatkit.messages.MessagesListAdapter
import io.aida.plato.models.ConnectMessage
import io.aida.plato.models.Conversation
import io.aida.plato.models.MessageList
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConversationRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import java.net.URI

/**
 * Also serves as the ItemBinder, whose bind opens the conversation settings screen.
 */
class ConversationFragment : StarterFragment(), ItemBinder {

    private var messageInput: EditText? = null
    private var editContainer: View? = null
    private var mStoreBinder: ProgressWheel? = null
    private var adapterOverrides: MessagesListAdapter<ConnectMessage>? = null
    /**
     * True while a post is in flight. The send click handler ignores taps until the repository
     * callback clears it, on either success or failure.
     */
    private var isSending = false
    /**
     * Set from outside through setModalActivity. While it is null, incoming socket messages are
     * dropped, bind starts no activity and the title is not set.
     */
    private var modalActivity: ConversationModalActivity? = null
    private lateinit var uri: URI
    /**
     * Set in onCreate when a full conversation JSON argument is given; otherwise fetchConversation
     * sets it after a network fetch, using isInitialized to choose the path.
     */
    private lateinit var conversation: Conversation
    private lateinit var conversationsService: ConversationRepository
    private lateinit var conversationId: String
    private var consumer: Consumer? = null
    private var subscription: Subscription? = null
    private lateinit var currentUser: User
    private var viewCache: HashMap<*, *>? = null
    private var messagesList: MessagesList? = null
    private var container: View? = null
    private var loadingOverlay: View? = null
    private var retryOverlay: View? = null
    private var retryButton: android.widget.Button? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var sendButton: ImageView? = null
    /**
     * Newly posted or received messages go in at index 0, the same position the adapter's
     * addToStart uses, so the two stay aligned.
     */
    private var messages = MessageList()
    /**
     * Kept as a field so the reconnection flag set in connectConsumer is on the options object
     * passed to every consumer it creates.
     */
    private val consumerOptions = Consumer.Options()

    override fun getLayoutResId() = R.layout.conversation
    override fun getLayoutId(): Int = R.drawable.modal_settings

    private fun disconnectConsumer() {
        consumer?.disconnect()
    }

    /**
     * With showLoading true, hides the content and retry overlay and spins the wheel first. Both
     * branches end in openSettingsModal and loadMessages, either at once or after the conversation
     * fetch succeeds.
     */
    private fun fetchConversation(showLoading: Boolean) {
        if (showLoading) {
            container!!.visibility = View.GONE
            retryOverlay!!.visibility = View.GONE
            loadingOverlay!!.visibility = View.VISIBLE
            mStoreBinder!!.spin()
        }
        // A conversation passed whole in the arguments skips this request; one known only by
        // conversation_id is fetched here first.
        if (!::conversation.isInitialized) {
            conversationsService.fetchConversation(conversationId, object : LoadCallback<Conversation>() {
                override fun onFailure(errors: List<String>) {
                    ToastUtils.showInfoToast(activity, localiser.getString("chat.message.messages_load_error"))
                    // On failure the loading overlay gives way to the retry overlay, whose button
                    // calls this method again.
                    loadingOverlay!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }

                override fun onSuccess(results: Conversation) {
                    // Results that arrive after the view is gone are ignored, because the view
                    // fields would no longer be usable.
                    if (isViewReady()) {
                        conversation = results
                        openSettingsModal()
                        loadMessages(showLoading)
                        loadingOverlay!!.visibility = View.GONE
                        container!!.visibility = View.VISIBLE
                    }
                }
            })
        } else {
            openSettingsModal()
            loadMessages(showLoading)
        }
    }

    private fun loadMessages(showLoading: Boolean) {
        if (showLoading) {
            container!!.visibility = View.GONE
            retryOverlay!!.visibility = View.GONE
            loadingOverlay!!.visibility = View.VISIBLE
            mStoreBinder!!.spin()
        }
        // Passes empty strings for both paging arguments, whereas the load-more call passes
        // messages.lastTimestamp as the first.
        conversationsService.fetchConnectMessages(conversation, "", "", object : LoadCallback<MessageList>() {
            override fun onFailure(errors: List<String>) {
                ToastUtils.showInfoToast(activity, localiser.getString("chat.message.messages_load_error"))
                loadingOverlay!!.visibility = View.GONE
                retryOverlay!!.visibility = View.VISIBLE
            }

            override fun onSuccess(results: MessageList) {
                if (isViewReady()) {
                    // Replaces the whole list, then setupMessageList builds a fresh adapter from
                    // it.
                    messages = results
                    setupMessageList()
                    loadingOverlay!!.visibility = View.GONE
                    container!!.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun connectConsumer() {
        // Set before createConsumer so the consumer is built with reconnection enabled.
        consumerOptions.reconnection = true
        consumer = ActionCable.createConsumer(uri, consumerOptions)
        if (consumer != null) {
            val channel = Channel("ConversationChannel")
            // The conversation_id parameter selects which conversation's stream this subscription
            // receives.
            channel.addParam("conversation_id", conversationId)
            subscription = consumer!!.subscriptions.create(channel)
            subscription?.onConnected(Subscription.ConnectedCallback {
                if (modalActivity != null) {
                    modalActivity!!.runOnUiThread { }
                }
            })
            subscription?.onDisconnected(Subscription.DisconnectedCallback {
                if (modalActivity != null) {
                    modalActivity!!.runOnUiThread { }
                }
            })
            subscription?.onFailed(Subscription.FailedCallback {
                if (modalActivity != null) {
                    modalActivity!!.runOnUiThread { }
                }
            })
            subscription?.onRejected(Subscription.RejectedCallback {
                if (modalActivity != null) {
                    modalActivity!!.runOnUiThread { }
                }
            })
            // The payload is treated as a JSON string primitive holding the message object. It is
            // parsed inside the UI-thread runnable because the list and adapter are changed there.
            subscription?.onReceived { d ->
                if (modalActivity != null) {
                    modalActivity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            val message = JsonParser.parseObject((d as JsonPrimitive).asString)
                            val connectMessage = ConnectMessage(message)
                            // Own messages are already added when they are sent
                            if (connectMessage.getUserId() != currentUser.id) {
                                messages.add(0, connectMessage)
                                adapterOverrides?.addToStart(connectMessage, true)
                            }
                        }
                    })
                }
            }
            // Connects only after every callback is registered, so events are not delivered before
            // a handler exists.
            consumer!!.connect()
        }
    }

    private fun setupMessageList() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setStackFromEnd(true)
        val currentClientId = currentUser.id
        // Each call replaces the adapter and reloads it from the current messages, so repeated
        // calls do not duplicate rows.
        adapterOverrides = MessagesListAdapter(currentClientId, { _, _, _ -> }, themer, localiser)
        messagesList!!.setAdapter(adapterOverrides)
        adapterOverrides!!.addToEnd(messages, false)
        adapterOverrides!!.setLoadMoreListener(object : MessagesListAdapter.OnLoadMoreListener {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Uses the oldest loaded position, messages.lastTimestamp, as the cursor. Older
                // results are appended to the end of both the list and the adapter.
                conversationsService.fetchConnectMessages(conversation, messages.lastTimestamp, "", object : LoadCallback<MessageList>() {
                    override fun onFailure(errors: List<String>) {
                        ToastUtils.showInfoToast(activity, localiser.getString("chat.message.messages_load_error"))
                    }

                    override fun onSuccess(results: MessageList) {
                        messages.addAll(results)
                        adapterOverrides!!.addToEnd(results, true)
                    }
                })
            }
        })
    }

    /**
     * Sets the title from conversation.getDisplayTitle; conversation must be initialized by this
     * point. The null check is on modalActivity, but the title goes on requireActivity() cast to
     * ModalActivity. Exceptions are left to SafeExecutor.runSafely.
     */
    private fun openSettingsModal() {
        SafeExecutor.runSafely(object : Action { override fun execute() {
            if (modalActivity != null) {
                val activity = requireActivity() as ModalActivity
                activity.setTitleText(conversation.getDisplayTitle(currentUser.id))
            }
        } })
    }

    /**
     * Clears the unread count and posts a ConversationEvent on the default EventBus so subscribers
     * elsewhere can update their view of this conversation.
     */
    override fun onContentShown() {
        conversationsService.resetUnreadCount(conversationId)
        EventBus.getDefault().post(ConversationEvent(conversationId))
    }

    /**
     * Starts the load with the loading overlay shown, sets up the list at once from whatever
     * messages holds, and fades out the base progress.
     */
    override fun initViews2() {
        fetchConversation(true)
        setupMessageList()
        fadeOutProgress()
    }

    /**
     * Requires conversation to be initialized; otherwise the lateinit access throws. Passes the
     * level and the conversation's string form as extras. It reports success with an empty string
     * whether or not an activity was started.
     */
    override fun bind(callback: LoadCallback<Any>) {
        val intent = Intent(context, ConversationSettingsModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.putLevel(level)
        builder.putExtra("feature_id", "")
        builder.putExtra("conversation", conversation.toString())
        builder.build()
        if (modalActivity != null) {
            modalActivity!!.startActivity(intent)
        }
        callback.onSuccess("")
    }

    override fun initData() {
        // Posts the input text through the repository. The button is dimmed and isSending set
        // until the callback restores both, so double taps do not send twice.
        sendButton!!.setOnClickListener { v ->
            if (isSending) return@setOnClickListener
            val text = messageInput!!.text.toString()
            // Blank input shows a warning and posts nothing.
            if (StringUtils.isBlank(text)) {
                val errorMessage = localiser.getString("chat.message.no_message_error")
                ToastUtils.showWarningToast(activity, errorMessage)
                return@setOnClickListener
            }
            sendButton!!.setAlpha(0.5f)
            isSending = true
            conversationsService.postConnectMessage(text, conversation, object : LoadCallback<ConnectMessage>() {
                override fun onFailure(errors: List<String>) {
                    ToastUtils.showInfoToast(activity, localiser.getString("chat.send_message.error"))
                    sendButton!!.setAlpha(1.0f)
                    isSending = false
                }

                override fun onSuccess(results: ConnectMessage) {
                    sendButton!!.setAlpha(1.0f)
                    isSending = false
                    // Added at the start of both the list and the adapter. The socket echo of this
                    // message is skipped by the user-id check in connectConsumer.
                    messages.add(0, results)
                    adapterOverrides!!.addToStart(results, true)
                    // Input is cleared only on success, so the text survives a failed send for
                    // another try.
                    messageInput!!.setText("")
                }
            })
        }
        // Retry reruns the full load with the loading overlay shown.
        retryButton?.setOnClickListener(View.OnClickListener { fetchConversation(true) })
        setupMessageList()
    }

    /**
     * Must run before initData and refresh, which dereference these views with !!.
     */
    override fun initViews() {
        messagesList = requireView().findViewById<View>(R.id.list) as MessagesList
        container = requireView().findViewById(R.id.container)
        loadingOverlay = requireView().findViewById(R.id.loading_overlay)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingText = requireView().findViewById<View>(R.id.loading_text) as TextView
        mStoreBinder = requireView().findViewById<View>(R.id.progress_wheel) as ProgressWheel
        retryOverlay = requireView().findViewById(R.id.retry_overlay)
        retryContainer = requireView().findViewById(R.id.retry_container)
        retryText = requireView().findViewById<View>(R.id.retry_text) as TextView
        retryButton = requireView().findViewById<View>(R.id.retry) as Button
        sendButton = requireView().findViewById<View>(R.id.send) as ImageView
        messageInput = requireView().findViewById<View>(R.id.text) as EditText
        editContainer = requireView().findViewById(R.id.edit_container)
        // Both overlays start hidden until fetchConversation decides which one to show.
        loadingOverlay?.visibility = View.GONE
        retryOverlay?.visibility = View.GONE
    }

    fun setModalActivity(activity: ConversationModalActivity) {
        this.modalActivity = activity
    }

    override fun refresh() {
        // Styles the retry and loading cards, the input bar, the send icon and the wheel with the
        // theme link colour.
        themer.styleButtonsPlain(listOf(retryButton!!))
        themer.styleCardAll(retryContainer!!, listOf(retryText!!), ArrayList())
        themer.styleCardAll(loadingContainer!!, listOf(loadingText!!), ArrayList())
        themer.applyPrimaryCard(editContainer!!)
        themer.applyBackgroundTexts(listOf(messageInput!!))
        messageInput!!.setHintTextColor(themer.linkColor())
        sendButton!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.chat_send, themer.linkColor()))
        themer.styleGradientCard(requireView())
        mStoreBinder!!.setBarColor(themer.linkColor())
    }

    /**
     * Needs a "level" argument and a current user; a missing one throws here. The conversation
     * comes from either a "conversation" JSON argument or a "conversation_id" argument.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        val levelJson = args!!.getString("level")
        val appLevel = Level.fromJson(JsonParser.parseObject(levelJson!!))
        currentUser = userService.getCurrentUser()!!
        conversationsService = ConversationRepository(activity!!, appLevel)
        val conversationJson = args.getString("conversation")
        if (conversationJson != null) {
            val conversation = JsonParser.parseObject(conversationJson)
            this.conversation = Conversation(conversation)
            this.conversationId = this.conversation.id
        } else {
            val featureConversationId = args.getString("conversation_id")
            if (featureConversationId != null) {
                this.conversationId = featureConversationId
            } else {
                // With neither argument a toast is shown, and modalActivity is finished if it has
                // been set.
                ToastUtils.showInfoToast(modalActivity, "no conversation found")
                modalActivity?.finish()
            }
        }
        args.getString("feature_id")
        val authJson = CurrentUser.getStoredToken(requireActivity(), appLevel)
        // getStoredToken may return null; the !! makes creation fail here instead of building a URI
        // without a token.
        authJson!!
        // The token is the part after the last ':' up to the first quote
        var token = authJson.split(":").last()
        token = token.split('"').first()
        // For user id 42 and token t1, the result is the cable URL followed by ?uid=42&token=t1.
        val rawUri = AppConfig.getCableUrl() + "?uid=" + currentUser.id + "&token=" + token
        uri = URI(rawUri)
    }

    override fun onPause() {
        // Clears the level name before disconnecting, so nothing tied to this conversation stays
        // active while the fragment is paused.
        Plato.setLevelName(null)
        disconnectConsumer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reconnects on every resume, pairing with the disconnect in onPause. conversationId and
        // uri must have been set in onCreate.
        Plato.setLevelName(conversationId)
        connectConsumer()
    }

    override fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears viewCache after the base class has torn the view down.
        clearCache()
    }
}
