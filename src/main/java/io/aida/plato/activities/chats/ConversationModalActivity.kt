/*
 * Hosts a ConversationFragment inside the shared modal layout. It forwards the level, the
 * conversation JSON and the conversation id from the launching intent. onCreate reads the extras,
 * builds the fragment and commits it into fragment_container. onResume asks the fragment to load
 * its content each time. The action icon and the action button's behaviour come from the fragment
 * when it implements ItemBinder. Otherwise the icon is -1 and the action simply marks the modal
 * ready.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.base.ItemBinder
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ArgumentsHelper

class ConversationModalActivity:ModalActivity() {

    private var conversationFragment:ConversationFragment? = null

    override val modalTitle: String get() {
        return ""
    }

    /**
     * Returns -1 unless the fragment implements ItemBinder, in which case its getLayoutId value is
     * used as the icon resource.
     */
    override val actionIconResId: Int get() {
        var actionIconResId = -1
        if (conversationFragment is ItemBinder){
            actionIconResId = (conversationFragment as ItemBinder).getLayoutId()
        }
        return actionIconResId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before createFragment, which reads extras with !!.
        extras = intent.extras

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        conversationFragment = createFragment()
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, conversationFragment!!)
        fragmentTransaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first, so the conversation reloads whenever the
        // modal returns to the foreground.
        conversationFragment!!.loadContent()
    }

    private fun createFragment(): ConversationFragment {

        val fragment = ConversationFragment()
        val arguments = Bundle()

        ArgumentsHelper.putLevel(arguments,level)

        // Either value may be null. It is copied into the arguments unchanged.
        var conversationJson = extras!!.getString("conversation")
        var conversationId = extras!!.getString("conversation_id")


        arguments.putString("conversation", conversationJson)
        arguments.putString("conversation_id", conversationId)


        fragment.arguments = arguments
        // Gives the fragment a reference back to this modal.
        fragment.setModalActivity(this)
        return fragment
    }

    /**
     * While the fragment binds, the button is dimmed to half opacity. Both the success and failure
     * callbacks restore full opacity and call markReady. The non-binder branch calls markReady
     * straight away.
     */
    override fun onAction() {
        if (conversationFragment is ItemBinder){
            val profileFragmentBinder = conversationFragment as ItemBinder
            actionButton!!.alpha = 0.5F
            profileFragmentBinder.bind(object : LoadCallback<Any>() {
                override fun onSuccess(response: Any) {
                    actionButton!!.alpha = 1F
                    markReady()
                }

                override fun onFailure(errors: List<String>?) {
                    actionButton!!.alpha = 1F
                    markReady()
                }
            })
        }else{
            markReady()
        }
    }

    override fun refresh() {

    }

    override fun initViews() {

    }

    override fun initData() {

    }

    override val layoutResId: Int get() {
        return io.aida.plato.app.R.layout.feature_modal
    }

    override fun dismiss() {
        // finish comes first, so the fade-in and top-to-bottom exit animations apply to this modal
        // closing.
        finish()
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit)
    }

}
