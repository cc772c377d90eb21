/*
 * Shows an exhibitor's gallery as a two-column grid of image cards the first time initialize() is
 * called. It builds an elements Adapter with the fragment, feeds it the gallery items as elements
 * of type 0, and adds a CardElement presenter with three callbacks. One callback colours each
 * card, one opens ImagesPagerModalActivity for the tapped item, and one loads the item's image,
 * using Ion for GIFs and Picasso for everything else. An initialized flag keeps the grid from
 * being built twice.
 */
package io.aida.plato.activities.nunify.exhibitors.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.Level;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment;
import io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery.ImagesPagerModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.IntentBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ExhibitorGallerySection {

    private final Exhibitor exhibitor;
    private final ExhibitorFragment fragment;
    private final Activity activity;
    private final View view;
    /**
     * Set on the first initialize() and never cleared, so setupGallery runs at most once.
     */
    private boolean initialized;
    private final String featureId;
    private final ColorTheme themer;
    private final Level level;

    public ExhibitorGallerySection(final Activity activity, ExhibitorFragment fragment,
                                   final Level level, final View view, ColorTheme themer,
                                   LocalizedStringProvider localiser, String featureId,
                                   Exhibitor exhibitor) {
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.featureId = featureId;
        this.exhibitor = exhibitor;
    }

    /**
     * These getters return the values given to the constructor unchanged.
     */
    public final Activity getActivity() {
        return activity;
    }

    public final Exhibitor getExhibitor() {
        return exhibitor;
    }

    public final String getFeatureId() {
        return featureId;
    }

    public final Level getLevel() {
        return level;
    }

    public final ColorTheme getThemer() {
        return themer;
    }

    /**
     * Safe to call repeatedly: only the first call sets the layout manager and attaches an
     * adapter.
     */
    public void initialize() {
        if (!initialized) {
            initialized = true;
            onPreload();
            setupGallery();
            onLoaded();
        }
    }

    private void setupGallery() {
        ((RecyclerView) view.findViewById(ResourceIds.exhibitor_asset_list))
                .setLayoutManager(new GridLayoutManager(activity, 2));
        // The builder is created with the fragment passed to the constructor.
        Adapter.Builder adapter = new Adapter.Builder(fragment);
        // Elements are created with type 0, matching the type 0 given to the CardElement below, so
        // that presenter renders every gallery item.
        adapter.addSource(com.otaliastudios.elements.Source.Companion.fromList(this.exhibitor.getGalleryItems(), 0));
        adapter.addPresenter(new CardElement<>(activity, R.layout.nunify_exhibitor_fragment_exhibitor_gallery_thumbnail, 0,
                new Function2<Presenter.Holder, Integer, Unit>() {
                    @Override
                    public Unit invoke(Presenter.Holder holder, Integer position) {
                        // Each card's background is set to the theme's card colour.
                        holder.itemView.setBackgroundColor(themer.cardColor());
                        return Unit.INSTANCE;
                    }
                }, new Function3<Page,
                Presenter.Holder,
                Element<GalleryItem>, Unit>() {

            @Override
            public Unit invoke(Page page, Presenter.Holder holder,
                               Element<GalleryItem> element) {
                Intent intent = new Intent(activity, ImagesPagerModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.setLevel(level);
                // Passes the exhibitor's id and display name along with the tapped item.
                builder.putExtra("exhibitor_id", exhibitor.getIdentity());
                builder.putExtra("exhibitor_name", exhibitor.getCompanyDisplayName());
                builder.putExtra("feature_id", featureId);
                // The tapped item is sent as its toString form, or null when the element carries
                // no data.
                builder.putExtra("gallery_item", element.getData() != null ? element.getData().toString() : null);
                builder.apply();
                activity.startActivity(intent);
                return Unit.INSTANCE;
            }
        }, new Function3<View, Presenter.Holder, GalleryItem, Unit>() {
            @Override
            public Unit invoke(View view, Presenter.Holder holder, GalleryItem galleryItem) {
                // Picasso does not play animated GIFs, so GIF items are loaded through Ion
                // instead.
                if (galleryItem.isGif()) {
                    com.koushikdutta.ion.builder.LoadBuilder<Builders.Any.B> loadBuilder = com.koushikdutta.ion.Ion.with(activity);
                    loadBuilder.load(galleryItem.getImageUrl());
                    // The load builder is cast to Builders.Any.B to reach withBitmap, which yields
                    // the builder that loads into an ImageView.
                    final Builders.Any.BF glideImage = ((Builders.Any.B) loadBuilder).withBitmap();
                    glideImage.intoImageView((AspectImageView) holder.itemView.findViewById(ResourceIds.image));
                } else {
                    RequestCreator request = Picasso.get().load(galleryItem.getImageUrl());
                    // Non-GIF images show up without Picasso's fade-in.
                    request.noFade();
                    request.into((AspectImageView) holder.itemView.findViewById(ResourceIds.image));
                }
                return Unit.INSTANCE;
            }
        }));
        // Attaches the built adapter, with its source and presenter, to the same RecyclerView that
        // received the grid layout manager.
        adapter.into((RecyclerView) view.findViewById(ResourceIds.exhibitor_asset_list));
    }

    /**
     * Hook run after the gallery is set up; its body is empty.
     */
    private void onLoaded() {

    }

    /**
     * Hook run before the gallery is set up; its body is empty.
     */
    private void onPreload() {

    }

}
