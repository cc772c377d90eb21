/*
 * RecyclerView adapter that lists the additional fields of a UserFieldGroup as card rows, each
 * with the field name and icons tinted in the theme's accent color. Every row, whatever its view
 * type, is built as an ActionViewHolder from the my_briefcase_item layout. onBindViewHolder stores
 * the bound ProfileField in the holder, and the click listener set up in FieldViewHolder reads it
 * back. A click on a field whose data type equals ProfileSettingsFragment's feature-settings type
 * opens FeatureSettingsModalActivity with the Level; any other type shows a warning toast.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.UserFieldGroup;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list it shows is the live list from fieldGroup, so counts and positions always reflect that
 * list's current contents.
 */
public final class AdditionalUserFieldsAdapter extends RecyclerView.Adapter<AdditionalUserFieldsAdapter.FieldViewHolder> {
    private final Context context;
    private final ColorTheme themer;
    private final LayoutInflater inflater;
    private final UserFieldGroup fieldGroup;
    private final Level level;

    /**
     * Stores the collaborators and creates the LayoutInflater once from the given context, so
     * onCreateViewHolder does not look it up again for each row.
     */
    public AdditionalUserFieldsAdapter(Context context,
                                       UserFieldGroup additionalUserFieldGroup,
                                       Level level,
                                       ColorTheme themer,
                                       LocalizedStringProvider localiser) {
        this.context = context;
        this.fieldGroup = additionalUserFieldGroup;
        this.level = level;
        this.themer = themer;
        LayoutInflater from = LayoutInflater.from(context);
        this.inflater = from;
    }

    @Override
    public int getItemCount() {
        // One row per entry in the group's additional field list; an empty list gives zero rows.
        return this.fieldGroup.getAdditionalFields().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The field's data type becomes the view type, but onCreateViewHolder builds the same
        // holder and layout for every type.
        Object obj = this.fieldGroup.getAdditionalFields().get(position);
        ProfileField item = (ProfileField) obj;
        return item.getDataType();
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        Object obj = this.fieldGroup.getAdditionalFields().get(position);
        ProfileField item = (ProfileField) obj;
        // Must run on every bind: holders are recycled, and the click listener reads whichever
        // item was stored last.
        holder.setItem(item);
        // This cast holds because onCreateViewHolder only ever returns ActionViewHolder instances.
        RecyclerView.ViewHolder fieldViewHolder = (ActionViewHolder) holder;
        View itemView = fieldViewHolder.itemView;
        TextView textView = (TextView) itemView.findViewById(ResourceIds.title);
        textView.setText(item.getName());
        // The settings icon is re-tinted with the accent color on every bind, not once per holder.
        View itemView2 = fieldViewHolder.itemView;
        ((AspectImageView) itemView2.findViewById(ResourceIds.image))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.context, R.drawable.settings, this.themer
                        .accentColor()));
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row layout params.
        View view = this.inflater.inflate(R.layout.my_briefcase_item,
                parent,
                false);
        return new ActionViewHolder(view);
    }

    /**
     * Base holder that attaches its click listener once, in the constructor, so the same listener
     * serves every item later bound to this view.
     */
    public abstract class FieldViewHolder extends ViewHolderBase {
        private ProfileField item;

        public FieldViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ProfileField item = getItem();
                    // The feature-settings type is -2; for example, the "Feature Settings" entry
                    // with data_type -2 opens the modal, while "App Configs" with -1 takes the
                    // else branch.
                    if(item.getDataType() == ProfileSettingsFragment.Companion.getFeatureSettingsType()) {
                        Intent intent = new Intent(context, FeatureSettingsModalActivity.class);
                        // The builder wraps this same Intent instance, so the level it adds goes
                        // into the intent that is then started.
                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.putLevel(level);
                        intentBuilder.build();
                        context.startActivity(intent);
                    } else {
                        // Reached for every data type other than -2, such as -1.
                        ToastUtils.showWarningToast(context, "Coming Soon");
                    }
                }
            });
        }

        public final ProfileField getItem() {
            return this.item;
        }

        public final void setItem(ProfileField profileField) {
            this.item = profileField;
        }
    }

    /**
     * Only concrete holder; bindViews runs in the constructor, so card styling and the more-button
     * icon are applied once per created view, not on each bind.
     */
    public final class ActionViewHolder extends FieldViewHolder {
        public ActionViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        public void bindViews() {
            // Styles the whole card with the title as its only text view and an empty second list,
            // then sets the accent-tinted more icon.
            themer.styleCardAll(this.itemView,
                    Arrays.asList((TextView) this.itemView.findViewById(ResourceIds.title)),
                    new ArrayList());
            ((ImageView) this.itemView.findViewById(ResourceIds.more_button))
                    .setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.faqs_more, themer
                            .accentColor()));
        }
    }
}
