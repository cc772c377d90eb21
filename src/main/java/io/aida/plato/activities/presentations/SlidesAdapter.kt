/*
 * Shows a deck's slides as themed cards in a RecyclerView and opens SlidesModalActivity at the
 * tapped slide. The adapter builds one ColorTheme and two tinted icons up front and shares them
 * with every holder. onBindViewHolder passes the slide to bind and records the position that the
 * holder's click listener later puts into the intent. bind cancels the holder's previous Picasso
 * load before starting a new one, so a recycled card does not receive the earlier slide's image.
 * Video slides load a thumbnail from the video id and image slides load imageUrl, and either falls
 * back to a tinted icon.
 */
package io.aida.plato.activities.presentations

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.models.Presentation
import io.aida.plato.models.Slide
import io.aida.plato.models.SlideDeck
import io.aida.plato.models.SlideList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

class SlidesAdapter(
    private val context: Context,
    private val level: Level,
    private val featureId: String,
    private val presentation: Presentation,
    private val slideshow: SlideDeck
) :
    RecyclerView.Adapter<SlidesAdapter.SlideViewHolder>() {

    /**
     * The deck's slide list; the item count and binding both index into it.
     */
    private val slides: SlideList = slideshow.slides
    private val inflater: LayoutInflater
    private val themeHelper: ColorTheme
    private val galleryIconBitmap: Bitmap
    private val videoIconBitmap: Bitmap

    init {
        inflater = LayoutInflater.from(context)
        themeHelper = ColorTheme(context, level)
        // Both icons are tinted once here and reused on every bind: the gallery icon in the link
        // colour, the video icon in white.
        galleryIconBitmap =
            ImageUtils.tintedBitmap(context, R.drawable.gallery_selected, themeHelper.linkColor())
        videoIconBitmap =
            ImageUtils.tintedBitmap(context, R.drawable.video_call_filled, themeHelper.whiteColor())
    }

    override fun getItemCount(): Int {
        return slides.size
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        holder.bind(slides[position])
        // The click listener is attached only once in the holder's init, so it reads this field to
        // send the slide the card shows now.
        holder.slidePosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val itemView = inflater.inflate(R.layout.slides_card, parent, false)
        return SlideViewHolder(itemView)
    }

    inner class SlideViewHolder(view: View) : ViewHolderBase(view) {

        /**
         * Sent as "slide_position" on click; it stays 0 until the first bind.
         */
        var slidePosition: Int = 0

        private var container: View
        private var videoContainer: RelativeLayout
        private var videoImage: ImageView
        private var slideImage: ImageView
        private var title: TextView
        private var subtitle: TextView
        private var separator: View
        /**
         * Target of this card's in-flight Picasso load, or null when none was started; the next
         * bind uses it to cancel that load.
         */
        private var slideTarget: AspectImageTarget? = null

        init {
            container = view.findViewById(R.id.container)
            videoContainer = view.findViewById(R.id.video_image_view)
            videoImage = view.findViewById(R.id.video_image)
            slideImage = view.findViewById(R.id.slide_image)
            title = view.findViewById(R.id.name)
            subtitle = view.findViewById(R.id.subtext)
            separator = view.findViewById(R.id.card_separator)
            // Theming runs once per holder, since nothing in it depends on the slide.
            applyTheme()
            itemView.setOnClickListener {
                val intent = Intent(context, SlidesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putLevel(level)
                builder.putString("feature_id", featureId)
                builder.putInt("slide_position", slidePosition)
                // The presentation travels in the intent as its toString text.
                builder.putString("presentation", presentation.toString())
                builder.build()
                context.startActivity(intent)
            }
        }

        fun bind(slide: Slide) {
            slideTarget?.let {
                Picasso.get().cancelRequest(it)
                // A cancelled target gets no callback; this drops it from AspectImageTarget's
                // pending set so the old card's context is not held forever.
                it.onBitmapFailed(null, null)
            }
            slideTarget = null
            // Clearing the image and hiding the video overlay removes what the recycled view
            // showed before. A slide that is neither type zero nor an image type keeps these
            // cleared values.
            slideImage.setImageDrawable(null)
            title.text = slide.title
            videoContainer.visibility = View.GONE
            subtitle.text = slide.subtext
            if (slide.hasSlideTypeZero()) {
                if (StringUtils.hasText(slide.videoId)) {
                    videoContainer.visibility = View.VISIBLE
                    videoImage.setImageBitmap(videoIconBitmap)
                    val imgUrl = "https://img.youtube.com/vi/" + slide.videoId + "/0.jpg"
                    val target = AspectImageTarget(context, slideImage, false)
                    // The field also keeps a strong reference to the target, since Picasso holds
                    // Target objects only weakly.
                    slideTarget = target
                    Picasso.get().load(imgUrl)
                        .into(target)
                } else {
                    // With no video id, the video icon fills the slide image itself and the
                    // overlay stays hidden.
                    slideImage.setImageBitmap(videoIconBitmap)
                }
            } else if (slide.isImageType()) {
                if (StringUtils.hasText(slide.imageUrl)) {
                    val target = AspectImageTarget(context, slideImage, false)
                    slideTarget = target
                    Picasso.get().load(slide.imageUrl)
                        .into(target)
                } else {
                    slideImage.setImageBitmap(galleryIconBitmap)
                }
            }
        }

        override fun applyTheme() {
            val textViews = ArrayList<TextView>()
            textViews.add(title)
            textViews.add(subtitle)
            // Title and subtitle are styled as card text; the third group is passed empty.
            themeHelper.styleCardAll(container, textViews, ArrayList())
            separator.setBackgroundColor(themeHelper.linkColor())
            videoContainer.setBackgroundColor(themeHelper.overlayColor())
        }

    }

}
