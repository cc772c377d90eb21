/*
 * Shows a list of albums as cards, each with a cover image and a title, and opens
 * AlbumModalActivity for the album a user taps. The RecyclerView calls onCreateViewHolder to
 * inflate a card and look up its child views. It then calls onBindViewHolder to attach an album,
 * fill the cover and title and apply the theme colors. The holder keeps its album so onClick can
 * send it as an intent extra, together with the adapter's level and feature id. The static
 * accessors at the end give the inner holder the adapter's context, level, theme and feature id.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.AlbumList;
import io.aida.plato.models.Gallery;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.IntentBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder> {
    private final LayoutInflater inflater;
    private final ColorTheme theme;
    private final Level level;
    private final String featureId;
    private final AlbumList albums;
    private final Context context;

    /**
     * One holder per visible card; album stays null until onBindViewHolder calls setAlbum, and is
     * replaced each time the holder is reused for another position.
     */
    public final class AlbumViewHolder extends ViewHolderBase implements View.OnClickListener {
        private Gallery album;
        private View itemView;
        private CoverImageView cover;
        private TextView title;
        private final RelativeLayout titleCard;
        private final RelativeLayout captionCard;

        public final Gallery getAlbum() {
            return this.album;
        }

        public final CoverImageView getCover() {
            return this.cover;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final void setAlbum(Gallery gallery) {
            this.album = gallery;
        }

        /**
         * Runs at the end of every bind, so a card's colors always come from the adapter's
         * ColorTheme, which is built once in the constructor from the context and level.
         */
        public void applyTheme() {
            this.itemView.setBackgroundColor(AlbumsAdapter.getTheme(AlbumsAdapter.this).cardColor());

            // The title card gets a vertical gradient running from the overlay color at the bottom
            // to the transparent color at the top, and the title text sits on it in the theme's
            // white.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {(AlbumsAdapter.getTheme(AlbumsAdapter.this).overlayColor()),
                            (AlbumsAdapter.getTheme(AlbumsAdapter.this).transparentColor())});

            titleCard.setBackground(gradient);
            title.setTextColor(AlbumsAdapter.getTheme(AlbumsAdapter.this).whiteColor());
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // The album goes in as its toString() text under "album", next to "feature_id" and the
            // level added by withLevel. The return value of build() is not used; the activity is
            // started with the same Intent object that was passed to the builder.
            Intent intent = new Intent(AlbumsAdapter.getContext(AlbumsAdapter.this), AlbumModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.withLevel(AlbumsAdapter.getLevel(AlbumsAdapter.this));
            builder.putExtra("album", album.toString());
            builder.putExtra("feature_id", AlbumsAdapter.getFeatureId(AlbumsAdapter.this));
            builder.build();
            AlbumsAdapter.getContext(AlbumsAdapter.this).startActivity(intent);
        }

        public AlbumViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");

            itemView = view;
            // Each lookup fails at once through checkNotNullExpressionValue if the inflated layout
            // lacks that id, and the caption card is hidden on every card.
            View found = view.findViewById(com.facebook.R.id.image);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.image)");
            cover = (CoverImageView)found;
            found = itemView.findViewById(R.id.title_card);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.title_card)");
            titleCard = (RelativeLayout)found;
            found = itemView.findViewById(R.id.caption_card);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.caption_card)");
            captionCard = (RelativeLayout)found;
            captionCard.setVisibility(View.GONE);
            found = itemView.findViewById(com.facebook.R.id.title);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.title)");
            title = (TextView)found;
            // The holder is its own click listener, so a tap anywhere on the card runs onClick
            // with whichever album was bound last.
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Stores the album on the holder before reading it back, so the checkNotNull on getAlbum
        // below holds for every bound position.
        Object item = this.albums.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "albums[position]");
        Gallery album = (Gallery)item;
        holder.setAlbum(album);
        holder.getCover().setCover(album.getCover());
        TextView titleView = holder.getTitle();
        Gallery boundAlbum = holder.getAlbum();
        Intrinsics.checkNotNull(boundAlbum);
        titleView.setText(boundAlbum.getTitle());
        holder.applyTheme();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = this.inflater.inflate(R.layout.gallery_item_thumbnail, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026thumbnail, parent, false)");

        return new AlbumViewHolder(view);
    }

    /**
     * All four arguments must be non-null; the inflater and theme are derived here once and shared
     * by every holder.
     */
    public AlbumsAdapter(Context context, AlbumList albums, Level level, String featureId) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(albums, "albums");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        this.context = context;
        this.albums = albums;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.theme = new ColorTheme(context, this.level);
    }

    public static final Context getContext(AlbumsAdapter $this) {
        return $this.context;
    }

    public static final Level getLevel(AlbumsAdapter $this) {
        return $this.level;
    }

    public static final ColorTheme getTheme(AlbumsAdapter $this) {
        return $this.theme;
    }

    public static final String getFeatureId(AlbumsAdapter $this) {
        return $this.featureId;
    }
}
