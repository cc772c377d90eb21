/*
 * Shows one gallery image in a zoomable view. It reads the image URL and an optional caption from
 * the fragment arguments, loads the image with Picasso and sets the caption in the bold app
 * typeface.
 */
package io.aida.plato.activities.galleries

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.FontHelper
import io.aida.plato.util.StringUtils
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class GalleryImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // requireArguments throws if the fragment was created without arguments, so whoever
        // creates this fragment must pass a bundle with "url" and, optionally, "caption".
        val url = requireArguments().getString("url")
        val caption = requireArguments().getString("caption")
        val rootView = inflater.inflate(R.layout.image_item, container, false)
        val imageView = rootView.findViewById<ImageViewTouch>(R.id.image) as ImageViewTouch
        // Fit the image to the view's width
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH)

        val captionView = rootView.findViewById<View>(R.id.caption) as TextView

        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(Uri.parse(url)).into(imageView)

            // The caption is set only when the URL is also non-empty; with no image, the caption
            // view keeps whatever text the layout gives it.
            if (StringUtils.isNotEmpty(caption)) {
                captionView.setTypeface(FontHelper.boldTypeface(requireActivity()))
                captionView.text = caption
            }
        }

        return rootView
    }
}
