package io.aida.plato.activities.posts

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.util.ArgumentsHelper

/**
 * Modal hosting a PostLikesFragment that lists who liked one item. It passes the level,
 * "identity", "type" and "feature_id" through from the intent.
 */
class LikesModalActivity : ModalActivity() {

    private var likesFragment: PostLikesFragment? = null

    override val modalTitle: String
        get() = localiser.getString("likes.labels.likes")

    override val layoutResId: Int
        get() = io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        likesFragment = createFragment()
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, likesFragment!!)
        transaction.commit()
        // The list only shows likers, so the toolbar action is not used.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        likesFragment!!.loadContent()
    }

    private fun createFragment(): PostLikesFragment {
        val fragment = PostLikesFragment()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        arguments.putString("identity", extras!!.getString("identity"))
        arguments.putString("type", extras!!.getString("type"))
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        fragment.arguments = arguments
        return fragment
    }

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
