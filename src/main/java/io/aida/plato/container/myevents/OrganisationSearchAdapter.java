package io.aida.plato.container.myevents;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;

import io.aida.plato.Level;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.app.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.IntentBuilder;

/**
 * Apps found by the container's code search. A tap adds the app to the user's apps (unless it is
 * there already), closes the search and opens the app from the pre-splash screen.
 */
public final class OrganisationSearchAdapter extends RecyclerView.Adapter<OrganisationSearchAdapter.SearchResultViewHolder> {
    private final Context context;
    private final PlatoAppList organisations;
    private final Level level;
    private final String featureId;
    private final SearchController searchController;
    private final LayoutInflater inflater;
    private final ColorTheme styler;

    public OrganisationSearchAdapter(Context context, PlatoAppList organisations, Level level, String featureId, SearchController searchController) {
        this.context = context;
        this.organisations = organisations;
        this.level = level;
        this.featureId = featureId;
        this.searchController = searchController;
        this.inflater = LayoutInflater.from(context);
        this.styler = new ColorTheme(context, level);
    }

    @Override
    public int getItemCount() {
        return organisations.size();
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultViewHolder(inflater.inflate(R.layout.sub_organisation_grid_card, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        PlatoApp organisation = organisations.get(position);
        holder.organisation = organisation;
        Picasso.get().load(organisation.getStoreConfig().getIconUrl()).into(holder.icon);
        holder.title.setText(organisation.getName());
        holder.shortDesc.setText(organisation.getStoreConfig().getShortDescription());
    }

    private void open(PlatoApp organisation) {
        OrganisationFeature myApps = new OrganisationFeature(context, level.getOrganisationId(), level);
        if (!myApps.getItems().hasOrganisation(organisation)) {
            myApps.setItemFlag(organisation, false);
            new OrganisationRepository(context, organisation.getAppSource()).saveOrganisation(organisation);
        }
        if (searchController != null) {
            searchController.reset();
        }
        Intent intent = new Intent(context, PreSplashActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.putString("level", organisation.getAppSource().toJson());
        builder.apply();
        context.startActivity(intent);
    }

    public final class SearchResultViewHolder extends ViewHolderBase {
        private final ImageView icon;
        private final TextView title;
        private final TextView shortDesc;
        private PlatoApp organisation;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            title = itemView.findViewById(R.id.title);
            shortDesc = itemView.findViewById(R.id.short_desc);
            View card = itemView.findViewById(R.id.card);
            styler.styleCard(card, Arrays.asList(shortDesc), Arrays.asList(title));
            card.setOnClickListener(v -> {
                if (organisation != null) {
                    open(organisation);
                }
            });
        }
    }
}
