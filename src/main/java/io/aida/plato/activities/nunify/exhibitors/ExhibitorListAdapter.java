/*
 * Binds a filtered list of exhibitors into themed card rows, each showing a title, a logo and a
 * cover image. Each row's holder keeps the exhibitor from its latest bind. Its click listener,
 * installed once when the holder is created, reads that exhibitor back to open
 * ExhibitorModalActivity. The current organisation is looked up once in the constructor and
 * supplies the fallback logo URL for every row bound afterwards.
 */
package io.aida.plato.activities.nunify.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageTarget;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.ExhibitorList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

public final class ExhibitorListAdapter extends FilterableListAdapter<Exhibitor,
        ExhibitorListAdapter.ExhibitorViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final Level level;
    private final String featureId;
    private final ColorTheme themer;
    /**
     * Current organisation, fetched once at construction; its store config gives the default image
     * URL used when an exhibitor has no logo string.
     */
    private final PlatoApp session;

    public ExhibitorListAdapter(final Context context, final ExhibitorList exhibitors,
                                final AdapterListener listener, final View layout, Level level, String featureId) {
        super(context, level, exhibitors, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        // Built from the same context and level as the adapter; each holder's applyTheme uses it
        // to style its card.
        themer = new ColorTheme(this.context, this.level);
        OrganisationRepository organisationRepository = new OrganisationRepository(this.context, this.level);
        session = organisationRepository.getCurrentOrganisation();
    }

    @Override
    public void onBindViewHolder(final ExhibitorViewHolder holder, final int position) {
        // The position indexes filtered() rather than the full list, so it matches the rows
        // currently shown under the active filter.
        final Exhibitor exhibitor = filtered().get(position);
        final String title = exhibitor.getCompanyDisplayName();
        ((TextView) holder.itemView.findViewById(ResourceIds.title)).setText(title);
        // Holders are recycled, and the click listener only reads the stored exhibitor. So this
        // must run on each bind, or a click would open the exhibitor the row showed before.
        holder.setExhibitor(exhibitor);

        ((TextView) holder.itemView.findViewById(ResourceIds.title)).setText(exhibitor.getCompanyDisplayName());

        // The string returned by getCompanyTagline is loaded as the logo image URL.
        // StringUtils.isNotEmpty picks between it and the organisation's default image.
        if (StringUtils.isNotEmpty(exhibitor.getCompanyTagline())) {
            RequestCreator requestColor = Picasso.get().load(exhibitor.getCompanyTagline());
            requestColor.placeholder(R.drawable.image_loading_placeholder);
            // Loads straight into the logo view, showing the loading placeholder until the image
            // arrives.
            requestColor.into((AspectImageView) holder.itemView.findViewById(ResourceIds.logo_image));
        } else {
            // No logo of its own: fall back to the organisation's default image
            RequestCreator requestColor = Picasso.get().load(session.getStoreConfig().getDefaultImageUrl());
            // The fallback goes through an AspectImageTarget wrapping the logo view and sets no
            // placeholder.
            requestColor.into(new AspectImageTarget(context,
                    (AspectImageView) holder.itemView.findViewById(ResourceIds.logo_image), true));
        }
        ((CoverImageView) holder.itemView.findViewById(ResourceIds.cover)).setCover(exhibitor.getCompanyCover());
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing the parent lets the layout params resolve, while false leaves attaching the row
        // to the RecyclerView.
        View rowView = inflater.inflate(R.layout.nunify_exhibitor_listing_item, parent, false);

        return new ExhibitorViewHolder(rowView);
    }

    public final class ExhibitorViewHolder extends ViewHolderBase {

        /**
         * Set only by setExhibitor from onBindViewHolder; the click listener reads it at click
         * time.
         */
        private Exhibitor exhibitor;

        public ExhibitorViewHolder(final View itemView) {
            super(itemView);

            // Installed once per holder rather than per bind, so it reads the exhibitor through
            // getExhibitor() when clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View it) {
                    final Intent intent = new Intent(context, ExhibitorModalActivity.class);
                    final IntentBuilder builder = new IntentBuilder(intent);
                    builder.setLevel(level);
                    // The exhibitor is passed as its toString form together with the feature id
                    // and three flags that hide the toolbar and status bar and set no_close.
                    builder.putExtra("exhibitor", getExhibitor().toString());
                    builder.putExtra("feature_id", featureId);
                    builder.putExtra("hide_toolbar", true);
                    builder.putExtra("hide_status_bar", true);
                    builder.putExtra("no_close", true);
                    // Runs after every extra and the level are added and before the intent is
                    // started.
                    builder.apply();
                    context.startActivity(intent);
                }
            });

            // The theme is applied once when the holder is created, not again on each bind.
            this.applyTheme();
        }

        public final Exhibitor getExhibitor() {
            return this.exhibitor;
        }

        public final void setExhibitor(final Exhibitor exhibitor) {
            this.exhibitor = exhibitor;
        }

        public void applyTheme() {
            // Styles the card and the title only; the second styled-text list is empty.
            themer.styleCardAll((CardView) this.itemView.findViewById(ResourceIds.card),
                    Collections.singletonList((TextView) this.itemView.findViewById(ResourceIds.title)),
                    Collections.emptyList());
        }

    }

}
