/*
 * Shows one zoomable image from the "url" argument, scaled to the view's width, with the caption
 * view hidden. The URL's text picks which loader fills the view: Ion or Picasso.
 */
package io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase
import com.koushikdutta.ion.Ion

class ImageItemFragment : Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If "url" is absent, the let block below is skipped and the fragment shows an empty image
        // view.
        val url = requireArguments().getString("url")
        val caption= requireArguments().getString("caption")
        val view: View = inflater.inflate(R.layout.image_item, container, false)
        val imageView = view.findViewById<View>(com.facebook.R.id.image) as ImageViewTouch
        // FIT_WIDTH scales the image so its width fills the view, and the user can then zoom from
        // there.
        imageView.displayType = ImageViewTouchBase.DisplayType.FIT_WIDTH
        val captionView = view.findViewById<View>(R.id.caption) as TextView
        // The caption view is hidden every time, whatever the "caption" argument holds.
        captionView.visibility = View.GONE
        url?.let {
            // Any URL containing "gif" anywhere, not only as an extension, goes through
            // Ion. All others go through Picasso.
            if (url.contains("gif")){
                // Ion is given the activity as its context, which requireActivity() provides; it
                // throws only if the fragment is detached, and onCreateView runs while attached.
                Ion.with(requireActivity()).load(url).withBitmap().intoImageView(imageView)
            } else {
                // Picasso gets the URL parsed into a Uri and puts the loaded image straight into
                // the zoomable view.
                Picasso.get().load(Uri.parse(url)).into(imageView)
            }
        }
        return view
    }

}
