package io.aida.plato.activities.presentations

import android.os.Bundle
import android.view.View
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ArgumentsHelper

/**
 * Modal hosting a SlidesFragment that plays one presentation. "feature_id", "presentation" and
 * the optional "slide_position" are passed through from the intent. The fragment switches the
 * modal in and out of fullscreen.
 */
class SlidesModalActivity : ModalActivity() {

    private var slidesFragment: SlidesFragment? = null

    override val modalTitle: String
        get() = localiser.getString("presentation.labels.slides")

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        slidesFragment = createFragment()
        transaction.replace(R.id.fragment_container, slidesFragment!!)
        transaction.commit()
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        slidesFragment!!.loadContent()
    }

    private fun createFragment(): SlidesFragment {
        val fragment = SlidesFragment()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        arguments.putString("feature_id", extras!!.getString("feature_id"))
        arguments.putString("presentation", extras!!.getString("presentation"))
        arguments.putInt("slide_position", extras!!.getInt("slide_position", 0))
        fragment.arguments = arguments
        return fragment
    }

    /**
     * Hides the toolbar and the system bars, so the slide fills the screen.
     */
    fun enterFullscreen() {
        hideToolbarView()
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Brings the toolbar and the system bars back.
     */
    fun exitFullscreen() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        showToolbarView()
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
