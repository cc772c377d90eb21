/*
 * Binds a list of features to rows that show each feature's name and icon, and opens the config
 * modal for a feature when its row is tapped. The constructor stores the context, list and level,
 * and derives an inflater and a colour theme from them. onCreateViewHolder inflates one row layout
 * and wraps it in the concrete item holder, which themes the card once when it is created.
 * onBindViewHolder stores the feature on the holder. The click listener set up in the holder's
 * constructor reads that stored feature, so it always acts on the feature the row currently shows.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.fragments.FeatureScreenFactory;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeatureViewHolder> {
    /**
     * Built from the same context and level as the adapter. It styles each row card and is also
     * handed to the icon factory to render feature icons.
     */
    private final ColorTheme renderer;
    private final LayoutInflater inflater;
    private final Context context;
    private final FeatureList features;
    /**
     * Forwarded in the click intent so the opened config screen runs at the same level.
     */
    private final Level level;


    @Override
    public int getItemCount() {
        return  this.features.size();
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // This must happen first, because the title, the icon and the click handler all read the
        // feature back from the holder.
        holder.setFeature(this.features.get(position));
        // The cast relies on every holder being a FeatureItemViewHolder, which holds because
        // onCreateViewHolder creates only that type.
        TextView titleView = (TextView)((FeaturesAdapter.FeatureItemViewHolder)holder).itemView.findViewById(ResourceIds.title);
        Intrinsics.checkNotNullExpressionValue(titleView, "h.itemView.title");
        Feature feature = holder.getFeature();
        Intrinsics.checkNotNull(feature);
        titleView.setText((CharSequence)feature.getName());
        FeaturesAdapter.FeatureItemViewHolder fh = (FeaturesAdapter.FeatureItemViewHolder)holder;
        AppCompatImageView image = (AspectImageView )fh.itemView.findViewById(ResourceIds.image);
        FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
        Context context = this.context;

        ColorTheme theme = this.renderer;
        Feature iconFeature = holder.getFeature();
        Intrinsics.checkNotNull(iconFeature);

        // The icon bitmap is produced by the factory on every bind; the adapter keeps no copy.
        image.setImageBitmap(factory.getFeatureIcon(context, theme, iconFeature, true));
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The parent is passed with attachToRoot set to false, so the row gets the parent's layout
        // params while the RecyclerView attaches the row itself.
        View inflated = this.inflater.inflate(R.layout.my_briefcase_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflater.inflate(R.layou\u2026case_item, parent, false)");
        View view = inflated;
        return (FeaturesAdapter.FeatureViewHolder)(new FeaturesAdapter.FeatureItemViewHolder(view));
    }


    public FeaturesAdapter(Context context, FeatureList features,Level level) {
        super();
        this.context = context;
        this.features = features;
        this.level = level;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.renderer = new ColorTheme(this.context,level);
    }

    /**
     * Holds the feature a row currently displays. The field is overwritten whenever the row is
     * rebound, so a recycled row opens its new feature.
     */
    public abstract class FeatureViewHolder extends ViewHolderBase {
        private Feature feature;

        public final Feature getFeature() {
            return this.feature;
        }

        public final void setFeature(Feature feature) {
            this.feature = feature;
        }

        public FeatureViewHolder(View view) {
            super(view);
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            // Opens the configuration screen for the tapped feature
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Started from the adapter's context, with the level and the row's feature id
                    // added as extras. The config screen throws if that id is null.
                    Intent intent = new Intent(FeaturesAdapter.this.context, FeatureConfigModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.putLevel(FeaturesAdapter.this.level);
                    Feature feature = FeaturesAdapter.FeatureViewHolder.this.getFeature();
                    builder.putString("feature_id", feature != null ? feature.getId() : null);
                    // The intent handed to the builder is the same object started below.
                    builder.build();
                    FeaturesAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

    public final class FeatureItemViewHolder extends FeatureViewHolder {
        /**
         * Applies card styling to the whole row, with the title as the only text view in the first
         * list and an empty second list.
         */
        public void bindTitle() {
            ColorTheme theme = FeaturesAdapter.this.renderer;
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            View titleParent = this.itemView;
            Intrinsics.checkNotNullExpressionValue(titleParent, "itemView");
            TextView titleView = (TextView)titleParent.findViewById(ResourceIds.title);
            List titles = Arrays.asList(new TextView[]{(TextView)titleView});
            Intrinsics.checkNotNullExpressionValue(titles, "Arrays.asList(itemView.title)");
            theme.styleCardAll(itemView, titles, (ArrayList)(new   ArrayList<TextView>()));
        }

        public FeatureItemViewHolder(View view) {
               super(view);
            // Styling runs once per holder at creation rather than on each bind, since it uses
            // only the adapter's theme and not the feature.
            this.bindTitle();
        }
    }
}
