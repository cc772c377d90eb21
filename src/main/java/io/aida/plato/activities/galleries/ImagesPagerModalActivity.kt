/*
 * Opens one gallery item in an ImagesPagerFragment shown as a modal. onCreate reads the feature
 * id, album id, album title and item JSON from the intent extras, then places a new fragment into
 * fragment_container. The ids go to the fragment as arguments, and the item is passed back as a
 * string through toString. When the fragment implements ItemBinder, the modal's action icon and
 * action go to it; otherwise the icon is -1 and the action marks the modal ready at once. The
 * fragment's content is reloaded on every onResume.
 */
package io.aida.plato.activities.galleries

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
    private var currentFragment: StarterFragment? = null
    private var galleryItem: GalleryItem? = null
    private var featureId: String? = null
    private var albumId: String? = null
    private var albumTitle: String? = null

    private fun createFragment(): StarterFragment {
        val fragment = ImagesPagerFragment()
        val fragmentArguments = Bundle()
        ArgumentsHelper.putLevel(fragmentArguments, level)
        fragmentArguments.putString("feature_id", featureId)
        fragmentArguments.putString("album_id", albumId)
        // galleryItem is set in onCreate before this is called; the !! throws if it is not.
        fragmentArguments.putString("gallery_item", galleryItem!!.toString())

        fragment.arguments = fragmentArguments
        return fragment
    }

    override fun initViews() {

    }

    override fun initData() {

    }

    override fun dismiss() {
        finish()
        // This swaps in a fade-in and a top-to-bottom exit animation for the finishing activity.
        overridePendingTransition(
                R.anim.abc_fade_in,
                R.anim.top_to_bottom_exit)

    }

    override val actionIconResId: Int
        get() {
            // The fragment's layoutId doubles as the action icon resource.
            if (currentFragment is ItemBinder) {
                val fragment = currentFragment as ItemBinder
                return fragment.layoutId
            }
            return -1
        }

    override fun refresh() {

    }

    override fun onAction() {
        if (currentFragment is ItemBinder) {
            (currentFragment as ItemBinder).bind(object : LoadCallback<Any>() {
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

    override val modalTitle: String
        get() = albumTitle!!

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val extras = intent.extras
        // The extras and their "gallery_item" string (asserted below) must both exist, or creation
        // throws.
        featureId = extras!!.getString("feature_id")
        albumId = extras.getString("album_id")
        albumTitle = extras.getString("album_title")
        val strGalleryItem = extras.getString("gallery_item")!!
        val jsonGalleryItem = JsonParser.parseObject(strGalleryItem)
        galleryItem = GalleryItem(jsonGalleryItem)

        val ft = supportFragmentManager.beginTransaction()
        currentFragment = createFragment()
        ft.replace(R.id.fragment_container, currentFragment!!)
        ft.commit()
    }

    override fun onResume() {
        super.onResume()
        // currentFragment is always set in onCreate, so the !! holds. Content reloads on the first
        // resume and on every later return to the activity.
        currentFragment!!.loadContent()
    }
}
