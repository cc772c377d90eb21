/*
 * Shows sponsor groups as a list the user can select from, with a check mark on each chosen group.
 * The adapter uses the list it is given as the current selection and changes it in place. Binding
 * shows the mark for groups the list contains, and tapping a row adds or removes its group and
 * flips that row's mark directly. clearSelection swaps in a new empty list and redraws every row,
 * and getSelectedCategories returns whichever list is current. Each holder remembers the group it
 * was last bound to, so its click handler knows what to toggle.
 */
package io.aida.plato.activities.sponsors;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.SponsorGroupList;
import io.aida.plato.models.SponsorGroup;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SponsorCategoryAdapter extends RecyclerView.Adapter<SponsorCategoryAdapter.CategoryViewHolder> {

    /**
     * All groups shown, one row per entry; its size is the item count.
     */
    private final SponsorGroupList sponsorCategories;
    /**
     * Current selection, held by reference to the list passed in, so taps also change the caller's
     * list until clearSelection replaces it.
     */
    private SponsorGroupList selectedCategories;
    private final Context context;

    private final LayoutInflater inflater;
    /**
     * Theme used by bindCard for the card, the title, the separator and the tinted check mark.
     */
    private final ColorTheme styler;

    public SponsorCategoryAdapter(Context context, SponsorGroupList sponsorCategories, Level level, String featureId, SponsorGroupList filteredCategories) {
        this.context = context;
        this.sponsorCategories = sponsorCategories;
        selectedCategories = new SponsorGroupList();
        this.selectedCategories = filteredCategories;
        inflater = LayoutInflater.from(context);
        styler = new ColorTheme(context, level);
        new LocalizedStringProvider(context, level);
    }

    @Override
    public int getItemCount() {
        return sponsorCategories.size();
    }

    public void clearSelection() {
        selectedCategories = new SponsorGroupList();
        notifyDataSetChanged();
    }

    public SponsorGroupList getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        SponsorGroup category = (SponsorGroup) sponsorCategories.get(position);
        TextView title = holder.itemView.findViewById(ResourceIds.title);
        title.setText(category.getTitle());
        // Stores the group on the holder so a later tap toggles the group this row now shows, not
        // one from an earlier bind of a recycled view.
        holder.setCategory(category);
        AspectImageView selected = holder.itemView.findViewById(ResourceIds.selected);
        // INVISIBLE rather than GONE keeps the mark's space, so a row's layout does not shift when
        // it is selected or cleared.
        if (selectedCategories.contains(category)) {
            selected.setVisibility(View.VISIBLE);
        } else {
            selected.setVisibility(View.INVISIBLE);
        }
        holder.bindCard();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sponsor_category_filter_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public final class CategoryViewHolder extends ViewHolderBase {
        private SponsorGroup selectedCategory;

        public CategoryViewHolder(final View itemView) {
            super(itemView);
            // Toggles the category in the selection and shows or hides its check mark
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category is null until the first bind, so a tap before then does
                    // nothing.
                    if (getCategory() != null) {
                        AspectImageView selected = itemView.findViewById(ResourceIds.selected);
                        // Toggles in place: a selection [A, B] tapped on B becomes [A] and B's
                        // mark hides. Only this row's mark changes, and the adapter is not
                        // notified.
                        if (getSelectedCategories().contains(getCategory())) {
                            getSelectedCategories().remove(getCategory());
                            selected.setVisibility(View.INVISIBLE);
                        } else {
                            getSelectedCategories().add(getCategory());
                            selected.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        public final SponsorGroup getCategory() {
            return selectedCategory;
        }

        public final void setCategory(SponsorGroup category) {
            selectedCategory = category;
        }

        /**
         * Runs on every bind, so each row, new or recycled, gets theme card styling with the title
         * as its only styled text, and the mark and separator in the link colour.
         */
        public void bindCard() {
            RelativeLayout card = itemView.findViewById(ResourceIds.card);
            List<TextView> titles = Arrays.asList((TextView) itemView.findViewById(ResourceIds.title));
            styler.styleCardAll(card, titles, new ArrayList<TextView>());
            Bitmap bitmap = ImageUtils.getTintedBitmap(context, R.drawable.modal_ok, styler.linkColor());
            ((AspectImageView) itemView.findViewById(ResourceIds.selected)).setImageBitmap(bitmap);
            itemView.findViewById(ResourceIds.card_separator).setBackgroundColor(styler.linkColor());
        }
    }
}
