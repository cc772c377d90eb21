/*
 * Binds each album gallery item to a row showing its relative creation time, title, a thumbnail
 * and a now-playing marker, and turns a row tap into playback in the shared JcPlayerView. A tap
 * replaces the player's playlist with audio built from the tapped item's gallery list, starts the
 * first entry and registers a status listener. The adapter-wide fields items and nowPlaying are
 * written by the holders and the listener and read during binding. Every change to nowPlaying
 * redraws all rows, so the marker moves to the playing item.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.ocpsoft.prettytime.PrettyTime;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.jcplayer.JcAudio;
import io.aida.plato.components.jcplayer.JcAudioType;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.jcplayer.JcStatus;
import io.aida.plato.components.jcplayer.JcStatusListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.GalleryItemSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.functional.FieldMapperBase;
import io.aida.plato.util.functional.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Lists the audio items of a gallery and plays them in a JcPlayerView.
 */
public final class AudioThumbnailAdapter extends RecyclerView.Adapter<AudioThumbnailAdapter.AudioViewHolder> {
    private final Activity activity;
    private final Level level;
    private final String featureId;
    private final Gallery album;
    /**
     * May be null; in that case a row tap does nothing.
     */
    private final JcPlayerView player;
    /**
     * Starts empty and is replaced on each tap; the status listener reads its size to decide when
     * to disable the next button.
     */
    private List<GalleryItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ColorTheme themeHelper;
    private final PrettyTime prettyTime;
    private LocalizedStringProvider colorHelper;
    /**
     * These bitmaps are tinted once here and shared by every holder, so binding a row does no
     * image work.
     */
    private final Bitmap audioWaveIcon;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;
    private final Bitmap likedIcon;
    private final GalleryItemSource likeCommentService;
    private final GalleryOptions playlist;
    /**
     * The gallery item currently marked as playing, or null when nothing is marked; it is compared
     * with equals during binding.
     */
    private GalleryItem nowPlaying;

    /**
     * Everything built here is shared by all rows: theme colours, the locale-aware time formatter,
     * the tinted icons and a GalleryItemSource tied to this album's id.
     */
    public AudioThumbnailAdapter(final Activity context, final Level level, String featureId, Gallery album, JcPlayerView player) {
        this.activity = context;
        this.level = level;
        this.featureId = featureId;
        this.album = album;
        this.player = player;
        this.inflater = LayoutInflater.from(activity);
        this.themeHelper = new ColorTheme(context, level);
        this.prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.resolveLocale(context, level));
        this.colorHelper = new LocalizedStringProvider(context, level);
        this.audioWaveIcon = ImageUtils.getTintedBitmap(context, R.drawable.audio_wave, themeHelper.linkColor());
        Bitmap shareIcon = ImageUtils.getTintedBitmap(context, R.drawable.share, themeHelper.linkColor());
        this.likeIcon = ImageUtils.getTintedBitmap(context, R.drawable.like, themeHelper.accentColor());
        this.commentIcon = ImageUtils.getTintedBitmap(context, R.drawable.comments, themeHelper.accentColor());
        this.likedIcon = ImageUtils.getTintedBitmap(context, R.drawable.like_filled, themeHelper.accentColor());
        this.likeCommentService = new GalleryItemSource(context, level, album.getId());

        // Gallery options come from the configuration of the feature named by featureId in the
        // current organisation, and every holder receives them.
        OrganisationRepository repository = new OrganisationRepository(context, level);
        Feature feature = repository.getCurrentOrganisation().getFeature(featureId);
        JsonAccessor json = feature.getFeatureConfig();
        this.playlist = new GalleryOptions(json);
    }

    protected final LocalizedStringProvider getColorHelper() {
        return colorHelper;
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {
        // The item has to be set first, because every following line reads it back through
        // getItem().
        holder.setItem(album.getGallery().get(position));
        TextView time = (TextView) holder.itemView.findViewById(ResourceIds.time);
        time.setText(prettyTime.format(holder.getItem().getCreatedAt()));
        TextView item = (TextView) holder.itemView.findViewById(ResourceIds.title);
        item.setText(holder.getItem().getTitle());
        // The thumbnail falls back in order: the item's own image, then the first album cover
        // entry, then an empty image.
        if (StringUtils.isPresent(holder.getItem().getImageUrl())) {
            Picasso.get().load(holder.getItem().getImageUrl())
                    .into((AspectImageView) holder.itemView.findViewById(ResourceIds.image_thumbnail));
        } else if (!album.getCover().isEmpty()) {
            Picasso.get().load((String) album.getCover().getItems().get(0))
                    .into((AspectImageView) holder.itemView.findViewById(ResourceIds.image_thumbnail));
        } else {
            AspectImageView thumbnail = (AspectImageView) holder.itemView.findViewById(ResourceIds.image_thumbnail);
            // Because rows are recycled, any pending Picasso load for this view is cancelled.
            // Otherwise an image requested for an earlier row could still land here after the view
            // is cleared.
            Picasso.get().cancelRequest(thumbnail);
            thumbnail.setImageDrawable(null);
        }
        // Visibility is set in both branches because a recycled row may still show the marker from
        // the item it displayed before.
        if (nowPlaying != null && nowPlaying.equals(holder.getItem())) {
            ((ImageView) holder.itemView.findViewById(ResourceIds.now_playing)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) holder.itemView.findViewById(ResourceIds.now_playing)).setVisibility(View.GONE);
        }
        holder.bindData();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View view = inflater.inflate(R.layout.audio_thumbnail, parent, false);
        return new AudioViewHolder(view, likeCommentService);
    }

    @Override
    public int getItemCount() {
        // Counts the same album list that onBindViewHolder indexes, not the items field.
        return album.getGallery().size();
    }

    public final class AudioViewHolder extends GalleryItemHolder {
        public AudioViewHolder(final View view, final GalleryItemSource likeCommentService) {
            super(activity, level, themeHelper, getColorHelper(), playlist, album,
                    likeIcon, likedIcon, commentIcon, view, likeCommentService);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (player != null) {
                        player.setVisibility(View.VISIBLE);
                        try {
                            // Any audio already loaded is removed before the new playlist is set
                            // up.
                            JcAudio currentAudio = player.getCurrentAudio();
                            if (currentAudio != null) {
                                player.removeAudio(currentAudio);
                            }
                        } catch (Exception e) {
                            // A failure here does not stop the new playlist from starting
                        }
                        // This overwrites the adapter-wide field, so the status listener of any
                        // earlier tap now sees this list too.
                        items = getAlbum().getGalleryFrom(getItem());

                        // Each item becomes a URL-type JcAudio carrying the item's id.
                        // onAudioChanged later uses that id to find the matching gallery item.
                        List<JcAudio> jcplaylist =
                                CollectionFilter.map(items, new FieldMapperBase<GalleryItem, JcAudio>() {
                                    @Override
                                    public JcAudio mapField(final GalleryItem input) {
                                        return new JcAudio(input.getTitle(), input.getAudioUrl(), JcAudioType.URL, input.getId());
                                    }
                                });
                        player.initPlaylist(jcplaylist, getContext(), getLevel(), featureId);
                        // Playback begins with the first entry of the playlist that was just
                        // initialised.
                        player.playAudio((JcAudio) player.getMyPlaylist().get(0), getContext(), getLevel(), featureId);
                        // The tapped item is marked right away rather than waiting for the player
                        // to report an audio change.
                        setHolderNowPlaying(AudioViewHolder.this, getItem());
                        // A new listener is registered on every tap. Its callbacks mark items
                        // through this holder and read the shared items field.
                        player.setStatusListener(new JcStatusListener() {
                            @Override
                            public void onStopped(final JcStatus jcStatus) {
                                // Do nothing
                            }

                            @Override
                            public void onAudioChanged(final JcStatus jcStatus) {
                                // Update the previous/next buttons and the playing item
                                if (jcStatus.getJcAudio().getPosition() == 0) {
                                    player.disablePrevious();
                                } else {
                                    player.enablePrevious();
                                }
                                // The next button is disabled only on the last index. For example,
                                // with four items the position must be 3, and positions 0 to 2
                                // leave next enabled.
                                if (jcStatus.getJcAudio().getPosition() == items.size() - 1) {
                                    player.disableNext();
                                } else {
                                    player.enableNext();
                                }

                                // The search covers the whole album gallery and matches ids with
                                // Objects.equals, which handles a null id on either side.
                                GalleryItem playingItem = CollectionFilter.findFirst(getAlbum().getGallery(), new Predicate<GalleryItem>() {
                                    @Override
                                    public boolean matches(final GalleryItem input) {
                                        return Objects.equals(input.getId(), jcStatus.getJcAudio().getId());
                                    }
                                });
                                // When no gallery item has the reported id, the previous marker
                                // stays as it is.
                                if (playingItem != null) {
                                    setHolderNowPlaying(AudioViewHolder.this, playingItem);
                                }
                            }

                            @Override
                            public void onContinued(final JcStatus jcStatus) {
                                // Do nothing
                            }

                            @Override
                            public void onPlaying(final JcStatus jcStatus) {
                                // Do nothing
                            }

                            @Override
                            public void onPaused(final JcStatus jcStatus) {
                                // Do nothing
                            }

                            @Override
                            public void onTimeChanged(final JcStatus jcStatus) {
                                // Do nothing
                            }

                            @Override
                            public void onPlaylistCompleted() {
                                // Playlist ended
                                player.setVisibility(View.GONE);
                                // Setting null leaves nowPlaying unset, so after the redraw no row
                                // shows the marker.
                                setHolderNowPlaying(AudioViewHolder.this, null);
                            }
                        });
                    }
                }
            });
            // These run once per created holder, not on each bind.
            bindListeners();
            configureViews();
        }

        /**
         * Every call passes this holder. Since applyNowPlaying writes an adapter-wide field, the
         * result does not depend on which holder is used.
         */
        private void setHolderNowPlaying(final AudioViewHolder holder, final GalleryItem item) {
            holder.applyNowPlaying(item);
        }

        private void applyNowPlaying(final GalleryItem item) {
            nowPlaying = item;
            // The whole list is redrawn, so the old row hides its marker and the new row shows it
            // in the same pass.
            notifyDataSetChanged();
        }

        /**
         * These overrides give the base holder the footer, divider, like and comment views by
         * looking up ids in the row layout.
         */
        @Override
        public RelativeLayout getFooterView() {
            return (RelativeLayout) getItemView().findViewById(ResourceIds.bottom_bar);
        }

        @Override
        public AspectImageView getCommentIconView() {
            return (AspectImageView) getItemView().findViewById(ResourceIds.comment);
        }

        @Override
        public AspectImageView getLikeIconView() {
            return (AspectImageView) getItemView().findViewById(ResourceIds.like);
        }

        @Override
        public View getDividerView() {
            return getItemView().findViewById(ResourceIds.bottom_separator);
        }

        @Override
        public TextView getCommentsCountView() {
            return (TextView) getItemView().findViewById(ResourceIds.comments_count);
        }

        @Override
        public TextView getLikesCountView() {
            return (TextView) getItemView().findViewById(ResourceIds.like_count);
        }

        @Override
        public TextView getLikersView() {
            return (TextView) getItemView().findViewById(ResourceIds.likers_text);
        }

        /**
         * Link styling, the card background and the wave bitmap are identical for every row, so
         * they are applied once per holder. onBindViewHolder only toggles the marker's visibility.
         */
        public void configureViews() {
            getThemer().styleLinks(Arrays.asList((TextView) getItemView().findViewById(ResourceIds.title),
                    (TextView) getItemView().findViewById(ResourceIds.time)));
            getItemView().setBackgroundColor(getThemer().cardColor());
            ((ImageView) getItemView().findViewById(ResourceIds.now_playing)).setImageBitmap(audioWaveIcon);
        }
    }
}
