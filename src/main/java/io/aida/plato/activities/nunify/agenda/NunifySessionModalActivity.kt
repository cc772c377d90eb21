/*
 * Hosts a LiveSessionFragment for the feature named by the intent, handing it that feature's id
 * and the item_id through the fragment's argument bundle. onCreate stores the feature and the
 * fragment in two fields that the other members read. onResume reloads the fragment's content
 * whenever a feature was found, and the title falls back to an empty string without one. Whether
 * the fragment is an ActionableFragment decides three things: whether the action button is hidden,
 * which icon it uses, and whether onAction binds the fragment before calling markReady.
 */
package io.aida.plato.activities.nunify.agenda

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.ui.themables.ActionableFragment
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.models.Feature
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class NunifySessionModalActivity : ModalActivity() {

    private var session: Feature? = null
    private var fragment: LoadingRetryFragment? = null
    /**
     * Opens the feature named by the intent in a modal that hosts a LiveSessionFragment; the
     * activity finishes when that feature is not found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extras bundle, feature_id or item_id throws here, since each is
        // force-unwrapped.
        val arguments = intent.extras!!
        val featureId = arguments.getString("feature_id")
        val itemId = arguments.getString("item_id")!!
        val db = level.createDatabase(this)
        val app = db.getPlatoApp()
        session = app.getFeature(featureId!!)
        session?.apply {
            val transaction = this@NunifySessionModalActivity.supportFragmentManager.beginTransaction()
            fragment = LiveSessionFragment()
            val bundle = Bundle()
            ArgumentsHelper.putLevel(bundle, this@NunifySessionModalActivity.level)
            // The fragment receives the found feature's id and the level, so it reads from the
            // same database this activity queried.
            bundle.putString("feature_id", this.id)
            bundle.putString("item_id", itemId)
            fragment?.arguments = bundle
            if (fragment != null) {
                transaction.replace(R.id.fragment_container, fragment!!)
                transaction.commit()
                // Hiding the button here keeps actionIconResId, which returns -1 for a
                // non-actionable fragment, from being shown.
                if (fragment !is ActionableFragment)
                    hideActionButton()
                title = modalTitle
            } else {
                finish()
            }
        } ?: finish()
    }

    override fun initData() {
    }

    override val actionIconResId: Int
        get() = when (fragment) {
            is ActionableFragment -> (fragment as ActionableFragment).layoutId
            else -> -1
        }

    override fun onAction() {
        // markReady runs on success and on failure alike, so a failed bind never leaves the modal
        // waiting; without an actionable fragment it runs immediately.
        if (fragment is ActionableFragment) {
            (fragment as ActionableFragment).bind(object : LoadCallback<Any>() {
                override fun onSuccess(data: Any) {
                    markReady()
                }

                override fun onFailure(errors: List<String?>?) {
                    markReady()
                }
            })
        } else {
            markReady()
        }
    }

    override fun onResume() {
        super.onResume()
        // fragment is non-null exactly when session is, because both are set together in onCreate.
        if (session != null) {
            fragment!!.loadContent()
        }
    }

    override val modalTitle: String
        get() = if (session != null) session!!.name!! else ""

    override fun initViews() {

    }

    override fun refresh() {

    }

    override val layoutResId: Int get()
            = R.layout.feature_modal
}
