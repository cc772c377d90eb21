/*
 * Shows a single item of a feature inside the modal shell. onCreate reads the feature_id, item_id
 * and optional force_feature_type extras, finds the feature in the current organisation, and asks
 * FeatureFragmentFactory for an item fragment. If the feature is not found or no fragment comes
 * back, the activity finishes. onResume makes the fragment load its content, and a tap on the
 * action button goes to the fragment only when it is an ActionableFragment.
 */
package io.aida.plato.activities.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import io.aida.plato.ui.themables.ActionableFragment
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.models.Feature
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback

class FeatureItemModalActivity : ModalActivity() {

    override val modalTitle: String
        get() {
            // Returns an empty string while feature is unset, because ModalActivity.onResume reads
            // this title.
            return if (feature != null) {
                feature!!.name!!
            } else ""
        }

    private var currentFragment:LoadingRetryFragment? = null

    override val actionIconResId: Int
        get() = if (currentFragment is ActionableFragment) {
            (currentFragment as ActionableFragment).layoutId
        } else -1

    private var feature: Feature? = null

    override val layoutResId: Int
        get() {
            return R.layout.feature_modal
        }

    /**
     * The base class has already called markBusy. Every branch, including bind success and bind
     * failure, ends in markReady, which lets the action button accept the next tap.
     */
    override fun onAction() {
        if(currentFragment is ActionableFragment){
            (currentFragment as ActionableFragment).bind(object: LoadCallback<Any>() {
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

        val itemId:String
        val featureId:String?
        var forceType:String? = null

        // The intent must carry extras with item_id and feature_id, or the !! here and at the
        // lookup throws.
        val extras = intent.extras!!

        featureId = extras.getString("feature_id")
        itemId = extras.getString("item_id")!!

        forceType = extras.getString("force_feature_type")

        val db = level.createDatabase(this)
        val component = db.currentOrganisation

        feature = component.getFeature(featureId!!)

        if(feature != null){
            val manager = supportFragmentManager


            val ft = manager.beginTransaction()

            currentFragment = FeatureFragmentFactory.Intents.createItemFragment(this, level, feature!!, itemId, forceType)

            if(currentFragment != null) {
                ft.replace(R.id.fragment_container, currentFragment as Fragment)
                ft.commit()

                // Fragments that cannot act get no action button.
                if (currentFragment !is ActionableFragment) {
                    hideActionButton()
                }

                this.setTitle(modalTitle)
            }else{
                finish()
            }

        }else{
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // This relies on currentFragment being set whenever feature is non-null. When the factory
        // returns null, onCreate has already called finish().
        if(feature != null)
            currentFragment!!.loadContent()
    }

}
