/*
 * Creates a CommentsFragment from the intent extras in onCreate, commits it into
 * fragment_container, and calls loadContent on it at every resume. The fragment field set in
 * onCreate is what onResume dereferences, so it relies on onCreate running first.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.util.ArgumentsHelper

/**
 * Modal hosting a CommentsFragment for one item, passing the level, "identity", "type",
 * "feature_id" and "votable" through from the intent.
 */
class CommentsModalActivity : ModalActivity() {

    /**
     * Assigned in onCreate and read with !! in onResume.
     */
    private var commentsFragment: CommentsFragment? = null

    override val modalTitle: String
        get() = localiser.getString("comment.labels.comments")

    override val layoutResId: Int
        get() = io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        commentsFragment = createFragment()
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, commentsFragment!!)
        transaction.commit()
        // Comments are posted from the fragment's own input, so the toolbar action is not used.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the comments each time the modal returns to the foreground.
        commentsFragment!!.loadContent()
    }

    private fun createFragment(): CommentsFragment {
        val fragment = CommentsFragment()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        // Missing extras are passed on as null strings; extras!! itself throws if the intent has
        // no extras at all.
        arguments.putString("identity", extras!!.getString("identity"))
        arguments.putString("type", extras!!.getString("type"))
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        // An intent without "votable" passes false.
        arguments.putBoolean("votable", extras!!.getBoolean("votable", false))
        fragment.arguments = arguments
        return fragment
    }

    override fun onAction() {
        // onAction only releases the ready state.
        markReady()
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun refresh() {
    }
}
