/*
 * Shows the images of one gallery album as thumbnails and opens a modal image pager when one is
 * tapped. Each bind stores the GalleryItem on its holder and loads its image URL with Picasso into
 * that holder's AspectImageTarget. The click handler reads the stored item and the album fields,
 * writes them into the intent through IntentBuilder, and starts the activity from the adapter's
 * context. Card colors come from a ColorTheme built once for the given level.
 */
package io.aida.plato.exhibitor

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.activities.galleries.ImagesPagerModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.models.Gallery
import io.aida.plato.models.GalleryItem
import io.aida.plato.util.IntentBuilder
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

class GalleryAdapter(private val context: Context, private val album: Gallery, private val level: Level) : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ColorTheme = ColorTheme(context, level)

    override fun getItemCount(): Int {
        // One cell per entry in the album's gallery list, in list order.
        return album.gallery.size
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.item = album.gallery[position]
        // The item is stored before the image load starts so that a later tap on this recycled
        // holder opens the item now shown.
        Picasso.get().load(Uri.parse(holder.item!!.imageUrl)).into(holder.imageTarget)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val c = inflater.inflate(R.layout.product_thumbnail, parent, false)
        return GalleryViewHolder(c)
    }

    inner class GalleryViewHolder(view: View) : ViewHolderBase(view), View.OnClickListener  {

        val imageView: ImageView = itemView.findViewById(R.id.image)
        /**
         * Built once per holder and reused by every bind, so each new load goes to the same
         * target.
         */
        val imageTarget: AspectImageTarget = AspectImageTarget(context, imageView, true)
        private val titleCard: RelativeLayout = itemView.findViewById(R.id.title_card)

        /**
         * Null until the first bind; onClick asserts it is set.
         */
        var item: GalleryItem? = null

    init {
            itemView.setOnClickListener(this )
            // Runs once per holder at creation, not on each bind, since the card color does not
            // depend on the item.
            applyCardStyle()
        }

        fun applyCardStyle() {
            itemView.setBackgroundColor(helper.cardColor)
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(helper.shadowColor, helper.shadowColor))
        }

        override fun onClick(v: View) {
            val intent = Intent(context, ImagesPagerModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.setLevel(level)
            intentBuilder.putExtra("album_id", album.id)
            intentBuilder.putExtra("album_title", album.title)
            intentBuilder.putExtra("feature_id", album.id)
            // The item is passed as its toString form, not as a parcelable object.
            intentBuilder.putExtra("gallery_item", item!!.toString())
            intentBuilder.commit()
            // Qualified to use the adapter's context, the one the view holders were created with.
            this@GalleryAdapter.context.startActivity(intent)
        }
    }
}
