/*
 * Fills RecyclerView cards for a gallery's video items, each showing a thumbnail, a title and a
 * relative creation time, with like, comment and share controls. The adapter's constructor builds
 * shared state once: a color theme, tinted icon bitmaps, a locale-aware PrettyTime, localized
 * strings, gallery options read from the feature's config, and a GalleryItemSource keyed by the
 * album id. Each view holder receives that state through its superclass constructor.
 * onCreateViewHolder inflates a card and wires its click handlers, while onBindViewHolder sets the
 * item before filling the text and thumbnail and then calls bindData. Tapping a card opens the
 * full-screen player, and tapping share offers the video URL to a chooser.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.repository2.GalleryItemSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Arrays;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.ocpsoft.prettytime.PrettyTime;

public final class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.VideoThumbnailViewHolder> {

    /**
     * The holder is an inner class, so it reads the adapter's fields directly. It can only be
     * created once the adapter's constructor has assigned those fields.
     */
    public final class VideoThumbnailViewHolder extends GalleryItemHolder {
        /**
         * Each view getter runs findViewById on every call rather than caching the view.
         */
        @Override
        public TextView getLikersView() {
            return (TextView) getItemView().findViewById(R.id.likers_text);
        }

        @Override
        public TextView getCommentsCountView() {
            return (TextView) getItemView().findViewById(R.id.comments_count);
        }

        @Override
        public TextView getLikesCountView() {
            return (TextView) getItemView().findViewById(R.id.like_count);
        }

        @Override
        public AspectImageView getLikeIconView() {
            return (AspectImageView) getItemView().findViewById(R.id.like);
        }

        @Override
        public AspectImageView getCommentIconView() {
            return (AspectImageView) getItemView().findViewById(R.id.comment);
        }

        @Override
        public RelativeLayout getFooterView() {
            return (RelativeLayout) getItemView().findViewById(R.id.bottom_bar);
        }

        @Override
        public View getDividerView() {
            return (View) getItemView().findViewById(R.id.bottom_separator);
        }

        /**
         * Styles the title and time as links, colors the card and overlay, and sets the video and
         * share icons. These icon Bitmap instances are shared by every holder of this adapter.
         */
        public void applyTheme() {
            ColorTheme theme = getThemer();
            theme.styleLinks(Arrays.asList(
                    (TextView) getItemView().findViewById(R.id.title),
                    (TextView) getItemView().findViewById(R.id.time)
            ));
            this.getItemView().setBackgroundColor(getThemer().cardColor());
            ((RelativeLayout) this.getItemView().findViewById(R.id.video_image_view)).setBackgroundColor(getThemer().overlayColor());
            ((ImageView) this.getItemView().findViewById(R.id.video_image)).setImageBitmap(VideoThumbnailAdapter.this.videoCallIcon);
            ((AspectImageView) this.getItemView().findViewById(R.id.share)).setImageBitmap(VideoThumbnailAdapter.this.shareIcon);
        }

        public VideoThumbnailViewHolder(View view, GalleryItemSource likeCommentService) {
            // Adapter state is handed to the superclass. requireNonNull throws a
            // NullPointerException here, when the holder is created, if any of the three icon
            // bitmaps is null.
            super(VideoThumbnailAdapter.this.activity,
                    VideoThumbnailAdapter.this.level,
                    VideoThumbnailAdapter.this.palette,
                    VideoThumbnailAdapter.this.getReactions(),
                    VideoThumbnailAdapter.this.likeSummary,
                    VideoThumbnailAdapter.this.album,
                    Objects.requireNonNull(VideoThumbnailAdapter.this.likeIcon),
                    Objects.requireNonNull(VideoThumbnailAdapter.this.likedIcon),
                    Objects.requireNonNull(VideoThumbnailAdapter.this.commentIcon),
                    view, likeCommentService);

            // Opens the video in the full-screen player without toolbar and status bar
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The item's video URL is read when the card is clicked, so it belongs to the
                    // item most recently bound to this recycled holder.
                    Intent intent = new Intent(VideoThumbnailViewHolder.this.getContext(), FullScreenPlayerModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putBoolean("hide_toolbar", true);
                    intentBuilder.putBoolean("hide_status_bar", true);
                    intentBuilder.putString("video_path", VideoThumbnailViewHolder.this.getItem().getVideoUrl());
                    intentBuilder.putLevel(VideoThumbnailViewHolder.this.getLevel());
                    // build() runs on the builder that wraps this intent before that same intent
                    // object is launched.
                    intentBuilder.build();
                    VideoThumbnailViewHolder.this.getContext().startActivity(intent);
                }
            });

            ((AspectImageView) view.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Sends the video URL as plain text, and createChooser makes the system show
                    // the app picker on every share.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, VideoThumbnailViewHolder.this.getItem().getVideoUrl());
                    VideoThumbnailViewHolder.this.getContext().startActivity(Intent.createChooser(sendIntent, "Share Url"));
                }
            });

            // Share visibility is decided once per holder from the gallery config, not again on
            // each bind.
            ImageView imageView = this.getItemView().findViewById(R.id.share);
            imageView.setVisibility(this.getGalleryConfig().getShowShare() ? View.VISIBLE : View.GONE);
            // Listeners and theme are applied once, when the holder is built. Rebinding a recycled
            // holder does not repeat them.
            this.bindListeners();
            this.applyTheme();
        }
    }

    private final Level level;
    private final String featureId;
    private final Gallery album;
    /**
     * These options are parsed from the current feature's config and passed to every holder.
     */
    private final GalleryOptions likeSummary;
    /**
     * Although this field is not final, it is only assigned in the constructor.
     */
    private LocalizedStringProvider reactions;
    private final ColorTheme palette;
    private final Activity activity;
    private GalleryItemSource likeCommentService;
    private final Bitmap shareIcon;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;
    private final Bitmap likedIcon;
    private final Bitmap videoCallIcon;
    private final PrettyTime prettyTime;
    private final LayoutInflater inflater;

    protected final LocalizedStringProvider getReactions() {
        return reactions;
    }

    /**
     * Everything that holders need is built here, because onCreateViewHolder passes adapter fields
     * into each new holder.
     */
    public VideoThumbnailAdapter(Activity context, Gallery album, Level level, String featureId) {
        super();
        this.activity = context;
        this.album = album;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater from = LayoutInflater.from(context);
        this.inflater = from;

        this.palette = new ColorTheme(this.activity, this.level);
        // Each icon is tinted once per adapter: share uses the link color, like, liked and comment
        // use the accent color, and the video icon is white.
        this.shareIcon = ImageUtils.tintedBitmap(this.activity, R.drawable.share, palette.linkColor());
        this.likeIcon = ImageUtils.tintedBitmap(this.activity, R.drawable.like, palette.accentColor());
        this.commentIcon = ImageUtils.tintedBitmap(this.activity, R.drawable.comments, palette.accentColor());
        this.likedIcon = ImageUtils.tintedBitmap(this.activity, R.drawable.like_filled, palette.accentColor());
        this.videoCallIcon = ImageUtils.tintedBitmap(this.activity, R.drawable.video_call_filled, palette.whiteColor());

        PrettyTime prettyTimeFormatter = new PrettyTime();
        // The locale is resolved for this level, so the relative times on the cards (for example,
        // "3 hours ago") follow the app's chosen locale.
        prettyTimeFormatter.setLocale(AppConfig.INSTANCE.resolveLocale(this.activity, this.level));
        this.prettyTime = prettyTimeFormatter;

        LocalizedStringProvider localized = new LocalizedStringProvider(this.activity, this.level);
        this.reactions = localized;

        OrganisationRepository repository = new OrganisationRepository(this.activity, this.level);
        Feature feature = repository.getCurrentOrganisation().getFeature(this.featureId);
        JsonAccessor featureConfig = feature.getFeatureConfig();
        likeSummary = new GalleryOptions(featureConfig);

        // The album id keys the item source that holders use for likes and comments.
        String kind = this.album.getId();
        this.likeCommentService = new GalleryItemSource(this.activity, this.level, kind);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the album's list on each call, so it always matches the
        // current list size.
        return this.album.getGallery().size();
    }

    @Override
    public void onBindViewHolder(VideoThumbnailViewHolder holder, int position) {
        // The item must be set first, because every following line reads it back through
        // holder.getItem().
        holder.setItem(this.album.getGallery().get(position));

        ((RelativeLayout) holder.itemView.findViewById(R.id.video_image_view)).setVisibility(View.GONE);
        ((ImageView) holder.itemView.findViewById(R.id.video_image)).setVisibility(View.GONE);
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(this.prettyTime.format(holder.getItem().getCreatedAt()));
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(holder.getItem().getTitle());

        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        // A recycled holder may still have a pending load for its previous item. Cancelling that
        // load and clearing the image stops an old thumbnail from appearing, including when the
        // new item has no URL.
        Picasso.get().cancelRequest(thumbnail);
        thumbnail.setImageDrawable(null);
        GalleryItem item = holder.getItem();
        // A load is only started when the URL is non-null and not blank. For example, "" or "   "
        // leaves the thumbnail empty.
        if (item != null) {
            String imageUrl = item.getImageUrl();
            if (imageUrl != null) {
                if (!StringsKt.isBlank(imageUrl)) {
                    RequestCreator request = Picasso.get().load(imageUrl);
                    // fit() scales the image to the ImageView's measured bounds, so Picasso waits
                    // until the view has been laid out.
                    request.fit();
                    request.into((ImageView) holder.itemView.findViewById(R.id.thumbnail));
                }
            }
        }
        // bindData runs last, after the item and the basic fields are in place.
        holder.bindData();
    }

    @Override
    public VideoThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view to the parent itself.
        View view = this.inflater.inflate(R.layout.video_thumbnail, parent, false);
        return new VideoThumbnailAdapter.VideoThumbnailViewHolder
                (view, likeCommentService);
    }
}
