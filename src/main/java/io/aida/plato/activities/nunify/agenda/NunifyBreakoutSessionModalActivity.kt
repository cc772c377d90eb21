/*
 * Opens one feature in a modal that hosts an AgendaFragment, looking the feature up by the
 * intent's feature_id in the level's database and finishing the activity when it is not found. The
 * fragment chosen in onCreate is shared state. onResume asks it to load content each time the
 * activity comes back. The action button shows only when that fragment is an ActionableFragment;
 * onAction then binds it and marks the modal ready once the bind reports either outcome. The title
 * is the feature's name.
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
class NunifyBreakoutSessionModalActivity : ModalActivity() {

    private var session: Feature? = null
    private var fragment: LoadingRetryFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required: feature_id and item_id are force-unwrapped, so a missing one
        // throws before any fragment is created.
        val arguments = intent.extras!!
        val featureId = arguments.getString("feature_id")
        val itemId = arguments.getString("item_id")!!
        val db = level.createDatabase(this)
        val app = db.getPlatoApp()
        session = app.getFeature(featureId!!)
        session?.apply {
            val transaction = this@NunifyBreakoutSessionModalActivity.supportFragmentManager.beginTransaction()
            fragment = AgendaFragment()
            val bundle = Bundle()
            ArgumentsHelper.putLevel(bundle, this@NunifyBreakoutSessionModalActivity.level)
            // Inside apply, this.id is the found feature's id, passed on with the item id so the
            // fragment reads the same feature the modal titles.
            bundle.putString("feature_id", this.id)
            bundle.putString("item_id", itemId)
            fragment?.arguments = bundle
            if (fragment != null) {
                transaction.replace(R.id.fragment_container, fragment!!)
                transaction.commit()
                // A non-actionable fragment gets no action button, and actionIconResId reports -1
                // for it.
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
        get() {
            // The icon comes from the hosted fragment's layoutId only when that fragment is
            // actionable.
            return when (fragment) {
                is ActionableFragment -> {
                    (fragment as ActionableFragment).layoutId
                }
                else -> {
                    -1
                }
            }
        }

    override fun onAction() {
        // Both callbacks call markReady, so the modal leaves its waiting state whether the bind
        // succeeds or fails; a non-actionable fragment is marked ready at once.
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
        // The session check guards the force-unwrap: fragment is assigned only in the branch of
        // onCreate that found the feature.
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
