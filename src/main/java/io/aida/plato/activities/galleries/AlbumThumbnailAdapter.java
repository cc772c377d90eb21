/*
 * Shows an album's items as a RecyclerView of thumbnails, each with like and comment controls from
 * GalleryItemHolder. The adapter constructor builds the shared state once: a color theme, tinted
 * like and comment bitmaps, a like/comment source for the album, and gallery options read from the
 * current organisation's feature config. Every holder receives this state through its super call.
 * onBindViewHolder attaches an item, loads its picture with Picasso and calls bindData. Tapping a
 * thumbnail opens ImagesPagerModalActivity with the album, feature and item as extras.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.GalleryItemSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.Objects;

public final class AlbumThumbnailAdapter extends RecyclerView.Adapter<AlbumThumbnailAdapter.ThumbnailViewHolder> {

    private final Context context;

    private final Gallery album;

    private final Level level;

    private final String featureId;
    private final LayoutInflater inflater;

    /**
     * Holder for one thumbnail; as an inner class it reads the adapter's fields directly, so the
     * adapter constructor must have set them before any holder is built.
     */
    public final class ThumbnailViewHolder extends GalleryItemHolder {

        public void applyTheme() {
            getItemView().setBackgroundColor(getThemer().getBackgroundColor());
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{getThemer().getOverlayColor(), getThemer().getOverlayColor()});
        }

        @Override
        public AspectImageView getCommentIconView() {
            return getItemView().findViewById(ResourceIds.comment);
        }

        @Override
        public AspectImageView getLikeIconView() {
            return getItemView().findViewById(ResourceIds.like);
        }

        @Override
        public TextView getCommentsCountView() {
            return getItemView().findViewById(ResourceIds.comments_count);
        }

        @Override
        public TextView getLikesCountView() {
            return getItemView().findViewById(ResourceIds.like_count);
        }

        @Override
        public TextView getLikersView() {
            return getItemView().findViewById(ResourceIds.likers_text);
        }

        @Override
        public RelativeLayout getFooterView() {
            return getItemView().findViewById(ResourceIds.bottom_bar);
        }

        @Override
        public View getDividerView() {
            // This thumbnail layout has no divider, so the holder answers null.
            return null;
        }
        /**
         * The icons are checked here, so a tinted bitmap that came back null makes holder creation
         * throw a NullPointerException.
         */
        public ThumbnailViewHolder(View view, GalleryItemSource likeCommentService) {
            super(context, level, colorTheme, themeResolver, galleryHolder, album, Objects.requireNonNull(likeIcon),
                    Objects.requireNonNull(likeFilledIcon), Objects.requireNonNull(commentsIcon), view, likeCommentService);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // These keys match what ImagesPagerFragment reads from its arguments; there
                    // "gallery_item" is parsed as JSON into a GalleryItem.
                    Intent intent = new Intent(getContext(), ImagesPagerModalActivity.class);
                    final IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putLevel(getLevel());
                    intentBuilder.putExtra("album_id", getAlbum().getId());
                    intentBuilder.putExtra("album_title", getAlbum().getTitle());
                    intentBuilder.putExtra("feature_id", AlbumThumbnailAdapter.this.featureId);
                    // getItem() is filled only by setItem in onBindViewHolder, so a tap on a
                    // holder that was never bound fails here.
                    GalleryItem galleryItem = (GalleryItem) getItem();
                    Objects.requireNonNull(galleryItem);
                    intentBuilder.putExtra("gallery_item", galleryItem.toString());
                    // The builder wraps the same intent object that is started below.
                    intentBuilder.build();
                    getContext().startActivity(intent);
                }
            });
            bindListeners();
            applyTheme();
            // style
            getCommentsCountView().setTextColor(getThemer().getForegroundColor());
            getLikesCountView().setTextColor(getThemer().getForegroundColor());
        }
    }

    /**
     * Prepares everything the holders need once, not per row, so each holder reuses the same
     * bitmaps, theme and services.
     */
    public AlbumThumbnailAdapter(Context context, Gallery album, Level level, String featureId) {
        this.context = context;
        this.album = album;
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.colorTheme = new ColorTheme(context, level);
        themeResolver = new LocalizedStringProvider(context, level);
        // Each icon is tinted with the theme's foreground color to match the count text on the
        // themed background.
        ImageUtils.getTintedBitmap(this.context, R.drawable.share, colorTheme.getForegroundColor());
        likeIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.like, colorTheme.getForegroundColor());
        commentsIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.comments, colorTheme.getForegroundColor());
        likeFilledIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.like_filled, colorTheme.getForegroundColor());
        // One like/comment source for the whole album, keyed by its id, is shared by every holder.
        this.likeCommentService = new GalleryItemSource(context, level, album.getId());
        // The feature must exist in the current organisation; an unknown featureId throws a
        // NullPointerException here, before the adapter can be used.
        Feature feature = (new OrganisationRepository(context, level)).getCurrentOrganisation().getFeature(featureId);
        Objects.requireNonNull(feature);
        galleryHolder = new GalleryOptions(feature.getFeatureConfig());
    }
    /**
     * Set once in the constructor and read by every ThumbnailViewHolder through its super call.
     */
    private final Bitmap likeIcon;
    private final Bitmap commentsIcon;
    private final Bitmap likeFilledIcon;
    private GalleryItemSource likeCommentService;
    private final ColorTheme colorTheme;
    private final LocalizedStringProvider themeResolver;
    private final GalleryOptions galleryHolder;

    @Override
    public int getItemCount() {
        return this.album.getGallery().size();
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // The item is set first because the image load reads its URL through holder.getItem() and
        // bindData works on that item.
        holder.setItem(this.album.getGallery().get(position));
        Picasso picasso = Picasso.get();
        RequestCreator request = picasso.load(holder.getItem().getImageUrl());
        // fit() scales the picture to the AspectImageView's measured size, so Picasso waits until
        // the view has been laid out.
        request.fit();

        request.into(((AspectImageView) holder.itemView.findViewById(ResourceIds.image)));
        holder.bindData();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = this.inflater.inflate(R.layout.image_thumbnail, parent, false);
        return new ThumbnailViewHolder(view, this.likeCommentService);
    }
}
