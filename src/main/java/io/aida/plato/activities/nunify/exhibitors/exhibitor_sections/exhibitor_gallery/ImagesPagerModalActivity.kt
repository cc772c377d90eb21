/*
 * Modal screen that hosts an ExhibitorGalleryFragment for one exhibitor's gallery item. onCreate
 * reads the feature, exhibitor and name extras and parses the "gallery_item" JSON. It then either
 * reuses the fragment the system restored into fragment_container or creates and adds a new one.
 * onResume asks that fragment to load content each time the screen comes back. The action icon and
 * onAction both depend on whether the hosted fragment implements ItemBinder.
 */
package io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.base.ItemBinder
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.GalleryItem
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.json.JsonParser

class ImagesPagerModalActivity : ModalActivity() {

    private var featureId: String? = null
    private var exhibitorId: String? = null
    private var exhibitorName: String? = null
    /**
     * Set in onCreate before createFragment runs; createFragment force-unwraps it.
     */
    private var galleryItem: GalleryItem? = null
    /**
     * Holds the fragment in fragment_container, whether it was restored or newly created; onResume
     * and the action members read it.
     */
    private var contentFragment: StarterFragment? = null


    /**
     * Call this only after onCreate has parsed galleryItem, or the !! below throws.
     */
    private fun createFragment(): StarterFragment {
        val f = ExhibitorGalleryFragment()
        val args = Bundle()
        ArgumentsHelper.putLevel(args, level)
        args.putString("feature_id", featureId)
        args.putString("exhibitor_id", exhibitorId)
        // The parsed item is passed back to the fragment as its toString() text.
        args.putString("gallery_item", galleryItem!!.toString())
        f.arguments = args
        return f
    }

    /**
     * Both callbacks call markReady, so the modal leaves its waiting state whether the bind
     * succeeds or fails. A fragment without ItemBinder is marked ready at once.
     */
    override fun onAction() {
        if (contentFragment is ItemBinder) {
            (contentFragment as ItemBinder).bind(object : LoadCallback<Any>(){
                override fun onSuccess(data: Any) {
                    markReady()
                }

                override fun onFailure(errors: MutableList<String>) {
                    markReady()
                }

            })
        } else {
            markReady()
        }

    }

    override fun dismiss() {
        finish()
        // This is called after finish(), so the fade-in and top-to-bottom exit animations play for
        // this closing screen.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override val modalTitle: String
        get() = exhibitorName!!
    override val actionIconResId: Int
        get() {
            // The hosted fragment's layoutId is returned as the icon resource; -1 means no
            // ItemBinder is available.
            if (contentFragment is ItemBinder) {
                return (contentFragment as ItemBinder).layoutId
            }
            return -1
        }
    override val layoutResId: Int
        get() = R.layout.feature_modal


    override fun initViews() {

    }

    override fun initData() {

    }

    override fun refresh() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the extras bundle and "gallery_item" are required; if either is missing, the !!
        // throws.
        val extras = intent.extras!!
        featureId = extras.getString("feature_id")
        exhibitorId = extras.getString("exhibitor_id")
        exhibitorName = extras.getString("exhibitor_name")
        val galleryItemString = extras.getString("gallery_item")!!
        val jsonObject = JsonParser.parseObject(galleryItemString)
        galleryItem = GalleryItem(jsonObject)
        // A restored fragment is looked up only when there is saved state. On recreation the
        // FragmentManager has already re-added the fragment, and adding another would stack a
        // duplicate in the container.
        val existing = if (savedInstanceState != null) supportFragmentManager.findFragmentById(R.id.fragment_container) as? StarterFragment else null
        if (existing != null) {
            contentFragment = existing
            // The early return is safe: every field, including galleryItem, was already filled
            // above.
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        contentFragment = createFragment()
        fragmentTransaction.add(R.id.fragment_container, contentFragment!!)
        fragmentTransaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including returns from other screens, so content reloads each
        // time.
        contentFragment!!.loadContent()
    }
}
