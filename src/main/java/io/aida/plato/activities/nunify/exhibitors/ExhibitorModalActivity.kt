/*
 * Builds the exhibitor fragment from the intent extras in onCreate and commits it into
 * fragment_container. It then reloads the fragment on every resume and forwards activity results
 * to it. The fragment field is set in onCreate before onResume dereferences it, which relies on
 * onCreate preceding onResume.
 */
package io.aida.plato.activities.nunify.exhibitors

import android.content.Intent
import android.os.Bundle
import io.aida.plato.AppConfig
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Exhibitor
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.json.JsonParser

/**
 * Modal hosting an exhibitor screen for the exhibitor passed as "exhibitor" (its JSON) of the
 * feature "feature_id". Event-home builds show the Nunify ExhibitorFragment, which finds the
 * exhibitor again by its identity; other builds show the classic exhibitor.ExhibitorFragment.
 */
class ExhibitorModalActivity : ModalActivity() {

    /**
     * Null until onCreate. onResume uses !! on it, and onActivityResult uses a safe call.
     */
    private var exhibitorFragment: StarterFragment? = null

    override val modalTitle: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        exhibitorFragment = createFragment()
        // replace drops any fragment already in the container, such as one restored by
        // super.onCreate. Only the new fragment stays.
        transaction.replace(R.id.fragment_container, exhibitorFragment!!)
        transaction.commit()
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including returning from screens this modal opened.
        exhibitorFragment!!.loadContent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive at the activity, so they are passed on to the fragment explicitly.
        exhibitorFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun createFragment(): StarterFragment {
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        // extras!! throws when the intent carries no extras.
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        val fragment: StarterFragment
        if (AppConfig.isEventHomeEnabled) {
            val exhibitor = Exhibitor(JsonParser.parseObject(extras!!.getString("exhibitor")))
            // Only the exhibitor's identity is passed to this fragment, not the JSON itself.
            arguments.putString("item_id", exhibitor.identity)
            fragment = ExhibitorFragment()
        } else {
            arguments.putString("exhibitor", extras!!.getString("exhibitor"))
            fragment = io.aida.plato.exhibitor.ExhibitorFragment()
        }
        fragment.arguments = arguments
        return fragment
    }

    /**
     * onAction only releases the ready state, since the action button is hidden in onCreate.
     */
    override fun onAction() {
        markReady()
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun refresh() {
    }
}
