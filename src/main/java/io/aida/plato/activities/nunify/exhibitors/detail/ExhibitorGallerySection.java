package io.aida.plato.activities.nunify.exhibitors.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import g.q.b.d0.h_2;

import io.aida.plato.Level;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment;
import io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery.ImagesPagerModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.elements.CardElement;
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

/**
 * Shows the exhibitor's gallery as a two-column grid of thumbnails; tapping one opens the images
 * pager modal.
 */
public final class ExhibitorGallerySection {

    private final Exhibitor exhibitor;
    private final ExhibitorFragment fragment;
    private final Activity activity;
    private final View view;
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
     * Only the first call builds the gallery; repeated calls leave the existing adapter in place.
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
        Adapter.d_2 adapter = new Adapter.d_2(fragment);
        adapter.b(com.otaliastudios.elements.l_2.d.a(this.exhibitor.getGalleryItems(), 0));
        adapter.a(new CardElement<>(activity, R.layout.nunify_exhibitor_fragment_exhibitor_gallery_thumbnail, 0,
                new Function2<i_2.a_2, Integer, Unit>() {
                    @Override
                    public Unit invoke(i_2.a_2 holder, Integer position) {
                        // Every thumbnail cell takes the theme's card colour as its background.
                        holder.itemView.setBackgroundColor(themer.cardColor());
                        return Unit.INSTANCE;
                    }
                }, new Function3<f_2,
                i_2.a_2,
                c_2<GalleryItem>, Unit>() {

            @Override
            public Unit invoke(f_2 page, i_2.a_2 holder,
                               c_2<GalleryItem> element) {
                // The pager gets the exhibitor's identity, display name, the feature id and the
                // tapped item, so it can open on that image.
                Intent intent = new Intent(activity, ImagesPagerModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.setLevel(level);
                builder.putExtra("exhibitor_id", exhibitor.getIdentity());
                builder.putExtra("exhibitor_name", exhibitor.getCompanyDisplayName());
                builder.putExtra("feature_id", featureId);
                // A null result is passed on as a null extra rather than having toString called on
                // it.
                builder.putExtra("gallery_item", element.a() != null ? element.a().toString() : null);
                builder.apply();
                activity.startActivity(intent);
                return Unit.INSTANCE;
            }
        }, new Function3<View, i_2.a_2, GalleryItem, Unit>() {
            @Override
            public Unit invoke(View view, i_2.a_2 holder, GalleryItem galleryItem) {
                // GIF items go through a different loader from Picasso, which draws only a still
                // frame of an animated GIF.
                if (galleryItem.isGif()) {
                    g.q.b.d0.i_2<g.q.b.d0.b_2> loadBuilder = g.q.b.k_2.o(activity);
                    loadBuilder.p(galleryItem.getImageUrl());
                    final h_2 glideImage = ((g.q.b.d0.b_2) loadBuilder).k();
                    glideImage.g((AspectImageView) holder.itemView.findViewById(ResourceIds.image));
                } else {
                    RequestCreator request = Picasso.get().load(galleryItem.getImageUrl());
                    // The fade-in is skipped, so a recycled cell shows its new image without an
                    // animation.
                    request.noFade();
                    request.into((AspectImageView) holder.itemView.findViewById(ResourceIds.image));
                }
                return Unit.INSTANCE;
            }
        }));
        // The adapter is attached to the list only after its source and element have been set on
        // it.
        adapter.d((RecyclerView) view.findViewById(ResourceIds.exhibitor_asset_list));
    }

    private void onLoaded() {

    }

    private void onPreload() {

    }

}
