/*
 * Shows a gallery's videos as a scrolling list of YouTube thumbnail cards, each with a title, a
 * relative creation time, a share button and a like/comment footer. The constructor builds
 * everything the cards share up front: the theme, tinted icon bitmaps, a locale-aware time
 * formatter, the feature's gallery options and one like/comment source for the album.
 * onCreateViewHolder inflates a card and wires its clicks. onBindViewHolder fills it and starts
 * loading the thumbnail asynchronously. The loader in use is kept in the thumbnail view's tag so
 * that a later bind or onViewRecycled can release it.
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

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.GalleryItemSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Arrays;

public final class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.VideoViewHolder> {
    private final Activity activity;
    private final Gallery album;
    private final PrettyTime timeFormatter;
    /**
     * Built once from the album id and handed to every holder that onCreateViewHolder creates.
     */
    private GalleryItemSource likeCommentService;
    private final ColorTheme colors;
    private final LayoutInflater inflater;
    private final String featureId;
    private final Level level;
    private final Bitmap videoCallIcon;
    private final Bitmap shareIcon;
    private final Bitmap likeIcon;
    private final Bitmap likedIcon;
    private final Bitmap commentIcon;
    /**
     * Options parsed from the feature's config; holders read them, for example to decide whether
     * the share button is visible.
     */
    private final GalleryOptions albumData;
    /**
     * Must be set before any holder is built, because VideoViewHolder's super call reads it
     * through getTranslator(); the constructor sets it before the adapter can be used.
     */
    private LocalizedStringProvider translator;

    /**
     * An inner class, so it passes the adapter's theme, icons, album and options on to
     * GalleryItemHolder; the overrides below let the base class find the footer views it manages
     * in the youtube_thumbnail layout.
     */
    public final class VideoViewHolder extends GalleryItemHolder {
        /**
         * Runs once per holder, from the constructor, so these colours and bitmaps persist across
         * rebinds and onBindViewHolder only toggles visibility.
         */
        public void applyStyles() {
            getThemer().styleTexts(Arrays.asList(
                    (TextView) getView().findViewById(R.id.title),
                    (TextView) getView().findViewById(R.id.time)));

            getView().setBackgroundColor(getThemer().getBackgroundColor());

            ProgressWheel progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
            progressWheel.setBarColor(getThemer().getAccentColor());

            RelativeLayout videoImageView = (RelativeLayout) getView().findViewById(R.id.video_image_view);
            videoImageView.setBackgroundColor(getThemer().getOverlayColor());

            ImageView videoImage = (ImageView) getView().findViewById(R.id.video_image);
            videoImage.setImageBitmap(videoCallIcon);

            AspectImageView shareImage = (AspectImageView) getView().findViewById(R.id.share);
            shareImage.setImageBitmap(shareIcon);
        }

        /**
         * Each of these getters does a fresh findViewById lookup on every call instead of caching
         * the view.
         */
        @Override
        public RelativeLayout getFooterView() {
            return (RelativeLayout) getView().findViewById(R.id.bottom_bar);
        }

        @Override
        public View getDividerView() {
            return getView().findViewById(R.id.bottom_separator);
        }

        @Override
        public TextView getCommentsCountView() {
            return (TextView) getView().findViewById(R.id.comments_count);
        }

        @Override
        public AspectImageView getCommentIconView() {
            return (AspectImageView) getView().findViewById(R.id.comment);
        }

        @Override
        public TextView getLikesCountView() {
            return (TextView) getView().findViewById(R.id.like_count);
        }

        @Override
        public AspectImageView getLikeIconView() {
            return (AspectImageView) getView().findViewById(R.id.like);
        }

        @Override
        public TextView getLikersView() {
            return (TextView) getView().findViewById(R.id.likers_text);
        }


        public VideoViewHolder(View view, GalleryItemSource likeCommentService) {
          super(activity, level, colors, getTranslator(), albumData, album, likeIcon, likedIcon, commentIcon, view, likeCommentService);

            // Fails at holder creation if any footer icon bitmap came back null from the tinting
            // step in the adapter constructor.
            if (likeIcon == null || likedIcon == null || commentIcon == null) {
                throw new NullPointerException();
            }

            // Starts hidden; onBindViewHolder shows it and spins it while a thumbnail loads.
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            progressWheel.setVisibility(View.GONE);

            // The item is read at click time, so the player opens whichever item the holder is
            // bound to now, not the one it held when the listener was attached.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent videoPlayerIntent = new Intent(getContext(), YouTubeFullScreenPlayerActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(videoPlayerIntent);
                    intentBuilder.withLevel(getLevel());
                    intentBuilder.put("video_id", getItem().getVideoId());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("item_id", getItem().getId());
                    intentBuilder.put("album_id", getAlbum().getId());
                    // The builder wraps videoPlayerIntent itself, so the extras put above travel
                    // with the intent passed to startActivity.
                    intentBuilder.build();
                    getContext().startActivity(videoPlayerIntent);
                }
            });

            ((AspectImageView) view.findViewById(R.id.share))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Sends the item's video URL as plain text through the system chooser.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", getItem().getVideoUrl());
                    getContext().startActivity(Intent.createChooser(shareIntent, "Share Url"));
                }
            });

            ImageView shareImageView = (AspectImageView) view.findViewById(R.id.share);
            // The share icon is removed from the layout entirely (GONE) when the gallery config
            // turns sharing off.
            shareImageView.setVisibility(getGalleryConfig().getShowShare() ? View.VISIBLE : View.GONE);
            // Base-class listeners are bound before styling; both run once per holder, not on each
            // bind.
            bindListeners();
            applyStyles();
        }
    }

    /**
     * Reads the album's list on each call, so the count follows that list's current size.
     */
    @Override
    public int getItemCount() {
        return album.getGallery().size();
    }

    @Override
    public VideoGalleryAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = inflater.inflate(R.layout.youtube_thumbnail, parent, false);
        GalleryItemSource source = likeCommentService;
        return new VideoViewHolder(view, source);
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        // Must come first: every step below, and the loader callbacks, read holder.getItem().
        holder.setItem(album.getGallery().get(position));
        // Show the spinner and hide the thumbnail until the thumbnail has loaded
        ProgressWheel progressWheel = (ProgressWheel) holder.itemView.findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);

        YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) holder.itemView.findViewById(R.id.youtube_thumbnail);
        // A recycled card may still show the previous video's thumbnail and play overlay, so all
        // three stay hidden until the new thumbnail arrives.
        youTubeThumbnailView.setVisibility(View.GONE);

        ProgressWheel progressWheel3 = (ProgressWheel) holder.itemView.findViewById(R.id.progress_wheel);
        // Same view as progressWheel above; this call starts its animation.
        progressWheel3.spin();

        RelativeLayout videoImageView = (RelativeLayout) holder.itemView.findViewById(R.id.video_image_view);
        videoImageView.setVisibility(View.GONE);

        ImageView videoImage = (ImageView) holder.itemView.findViewById(R.id.video_image);
        videoImage.setVisibility(View.GONE);

        TextView createdAt = (TextView) holder.itemView.findViewById(R.id.time);
        // Formats relative to now in the locale resolved in the constructor, for example a video
        // created three days ago reads like "3 days ago".
        createdAt.setText(timeFormatter.format(holder.getItem().getCreatedAt()));
        // On success it swaps the spinner for the thumbnail and play overlay. On error it only
        // shows a toast, so the spinner keeps turning.
        final YouTubeThumbnailLoader.OnThumbnailLoadedListener listener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                ProgressWheel progressWheel = (ProgressWheel) holder.itemView.findViewById(R.id.progress_wheel);
                progressWheel.setVisibility(View.GONE);
                youTubeThumbnailView.setVisibility(View.VISIBLE);

                RelativeLayout videoImageView = (RelativeLayout) holder.itemView.findViewById(R.id.video_image_view);
                videoImageView.setVisibility(View.VISIBLE);

                ImageView videoImage = (ImageView) holder.itemView.findViewById(R.id.video_image);
                videoImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                ToastUtils.showInfoToast(activity, translator.translate("gallery.message.error"));
            }
        };

        String key = activity.getString(R.string.youtube_api_key);
        ((YouTubeThumbnailView) holder.itemView.findViewById(R.id.youtube_thumbnail))
                .initialize(key, new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                        // If this view was bound before, its old loader is released before the new
                        // one is stored, so the tag holds at most one live loader.
                        releaseLoader(youTubeThumbnailView);
                        youTubeThumbnailView.setTag(R.id.youtube_thumbnail, youTubeThumbnailLoader);
                        youTubeThumbnailLoader.setOnThumbnailLoadedListener(listener);
                        // The video id is read when initialization completes, using the item bound
                        // at that moment.
                        youTubeThumbnailLoader.setVideo(holder.getItem().getVideoId());
                    }

                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                        ToastUtils.showInfoToast(activity, translator.translate("gallery.message.error"));
                    }
                });

        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        title.setText(holder.getItem().getTitle());
        // Lets the base class fill the like and comment footer for the new item.
        holder.bindData();
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Frees the loader once the card leaves the screen; a later bind creates a new one.
        releaseLoader(holder.itemView.findViewById(R.id.youtube_thumbnail));
    }

    private static void releaseLoader(View thumbnailView) {
        Object previous = thumbnailView.getTag(R.id.youtube_thumbnail);
        // The tag is cleared before release, so a second call finds nothing; the instanceof check
        // turns a null tag into a no-op.
        thumbnailView.setTag(R.id.youtube_thumbnail, null);
        if (previous instanceof YouTubeThumbnailLoader) {
            ((YouTubeThumbnailLoader) previous).release();
        }
    }

    public VideoGalleryAdapter(Activity context, Gallery album, Level level, String featureId) {
        super();
        this.activity = context;
        this.album = album;
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        // The theme is built first because every icon below is tinted with one of its colours.
        this.colors = new ColorTheme(this.activity, this.level);
        this.videoCallIcon = ImageUtils.getTintedBitmap(this.activity, R.drawable.video_call_filled, this.colors.getWhiteColor());
        this.shareIcon = ImageUtils.getTintedBitmap(this.activity, R.drawable.share, this.colors.getAccentColor());
        this.likeIcon = ImageUtils.getTintedBitmap(this.activity, R.drawable.like, this.colors.getIconColor());
        this.commentIcon = ImageUtils.getTintedBitmap(this.activity, R.drawable.comments, this.colors.getIconColor());
        this.likedIcon = ImageUtils.getTintedBitmap(this.activity, R.drawable.like_filled, this.colors.getIconColor());
        // Relative times are shown in the locale AppConfig resolves for this activity and level.
        PrettyTime pt = new PrettyTime().setLocale(AppConfig.INSTANCE.resolveLocale(this.activity, this.level));
        timeFormatter = pt;
        this.translator = new LocalizedStringProvider(this.activity, this.level);
        OrganisationRepository repo = new OrganisationRepository(this.activity, this.level);
        // The feature is looked up by featureId in the current organisation; its config supplies
        // the gallery options holders read.
        Feature feature = repo.getCurrentOrganisation().getFeature(featureId);
        JsonAccessor featureConfig = feature.getFeatureConfig();
        this.albumData = new GalleryOptions(featureConfig);
        String albumId = album.getId();
        // Created last, after the options, and shared by all holders through onCreateViewHolder.
        this.likeCommentService = new GalleryItemSource(activity, level, albumId);
    }

    /**
     * Used by VideoViewHolder's super call, which runs before the holder's own fields are set.
     */
    protected final LocalizedStringProvider getTranslator() {
        return this.translator;
    }
}
