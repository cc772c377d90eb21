/*
 * Shows a whole feature screen inside the modal shell. onCreate looks up the feature named by the
 * feature_id extra in the current organisation, builds its fragment with FeatureScreenFactory and
 * places it in fragment_container; when the lookup fails it finishes. Activity results are
 * forwarded to the fragment, and onResume makes the fragment load its content. A tap on the action
 * button reaches the fragment only when it is an ActionableFragment whose content is shown, and
 * every path calls markReady.
 */
package io.aida.plato.activities.navigation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.aida.plato.ui.themables.ActionableFragment
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.fragments.FeatureScreenFactory
import io.aida.plato.models.Feature
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback

class FeatureModalActivity : ModalActivity() {

    override val modalTitle: String
        get() {
            // Throws if read while feature is null. onCreate sets feature before calling setTitle.
            return feature!!.name!!
        }

    private var contentFragment: StarterFragment? = null

    override val actionIconResId: Int
        get() = if (contentFragment is ActionableFragment) {
            (contentFragment as ActionableFragment).layoutId
        } else -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the hosted fragment as well as to the base class.
        contentFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var feature: Feature? = null

    override val layoutResId: Int
        get() {
            return R.layout.feature_modal
        }

    override fun onAction() {
        // While the fragment's content is not shown, a tap only re-enables the button and nothing
        // is bound.
        if(contentFragment != null && contentFragment is ActionableFragment && contentFragment!!.isContentShown()){
            (contentFragment as ActionableFragment).bind(object: LoadCallback<Any>() {
                override fun onFailure(errors: MutableList<String>) {
                    markReady()
                }

                override fun onSuccess(data: Any) {
                    markReady()
                }
            })
        }else{
            markReady()
        }
    }

    override fun initData() {

    }

    override fun initViews() {

    }

    override fun refresh() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras!!

        val featureId = extras.getString("feature_id")

        val db = level.createDatabase(this)
        val component = db.currentOrganisation

        feature = component.getFeature(featureId!!)

        if(feature != null){
            val manager = supportFragmentManager
            val ft = manager.beginTransaction()

            contentFragment = FeatureScreenFactory.createFragment(
                ctx = this,
                level = level,
                feature = feature!!)

            // The cast throws if the factory returns null.
            ft.replace(R.id.fragment_container, contentFragment as Fragment)
            ft.commit()

            if(contentFragment !is ActionableFragment){
                hideActionButton()
            }

            this.setTitle(modalTitle)

        }else{
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Requires the fragment that onCreate created.
        contentFragment!!.loadContent()
    }
}
