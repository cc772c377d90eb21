/*
 * Shows the settings screen for a single conversation in the shared modal layout, titled
 * "Settings". onCreate reads the required feature id and conversation JSON from the intent. It
 * wraps them with the level into a ConversationSettingsFragment and commits that fragment into
 * fragment_container. The action button is hidden, and onAction only marks the modal ready.
 * onResume makes the fragment load its content on every return to the foreground.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.base.ItemBinder
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ArgumentsHelper

class ConversationSettingsModalActivity : ModalActivity() {


    private var fragment:StarterFragment? = null
    private lateinit var featureId:String
    private lateinit var conversation:String

    override val modalTitle: String get() {
        return "Settings"
    }

    /**
     * The icon is -1 unless the hosted fragment implements ItemBinder.
     */
    override val actionIconResId: Int get() {
        var actionIconResId = -1
        if (fragment is ItemBinder){
            actionIconResId = (fragment as ItemBinder).getLayoutId()
        }
        return actionIconResId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras
        // Both extras are required. A missing value throws at the !!, before any fragment is
        // created.
        featureId = extras!!.getString("feature_id")!!
        conversation = extras!!.getString("conversation")!!

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, fragment!!)
        fragmentTransaction.commit()

        // Hidden once the fragment has been committed, so the action icon is not offered on this
        // screen.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first, so the settings are reloaded each time.
        fragment!!.loadContent()
    }

    /**
     * The fragment receives the level, the feature id and the raw conversation JSON string.
     */
    private fun createFragment(): StarterFragment {

        val fragment = ConversationSettingsFragment()
        val arguments = Bundle()

        ArgumentsHelper.putLevel(arguments,level)

        arguments.putString("feature_id", featureId)

        arguments.putString("conversation", conversation)

        fragment.arguments = arguments

        return fragment
    }

    override fun onAction() {
        markReady()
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
        // Closes the modal first, then applies the fade-in and top-to-bottom exit animations to
        // that close.
        finish()
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit)
    }

}
