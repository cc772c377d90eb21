/*
 * Lists the pages of the single FAQ section as title cards. The constructor takes that section's
 * tabs once. Binding stores the page on the holder. The holder's click listener, set once at
 * creation, reads the stored page and opens FaqModalActivity with the level and the page's text
 * form under "faq_tab".
 */
package io.aida.plato.activities.faqs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.models.ContentPage;
import io.aida.plato.models.FaqSectionList;
import io.aida.plato.models.TabList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.IntentBuilder;

import java.util.Collections;

/**
 * Lists the FAQ pages of the feature's single section as title cards. Tapping one opens it in
 * FaqModalActivity.
 */
public final class FaqsAdapter extends RecyclerView.Adapter<FaqsAdapter.FaqViewHolder> {

    private final Context context;
    private final Level level;
    private final TabList tabs;
    private final LayoutInflater inflater;
    private final ColorTheme themer;

    public FaqsAdapter(Context context, FaqSectionList faqs, Level level) {
        this.context = context;
        this.level = level;
        // FaqsFragment builds the adapter only when there is exactly one section.
        this.tabs = faqs.getSingle().getFaqTabs();
        this.inflater = LayoutInflater.from(context);
        this.themer = new ColorTheme(context, level);
    }

    @Override
    public int getItemCount() {
        // One card per page of the single section; a section with no pages gives an empty list.
        return tabs.size();
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tab_section_card, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        ContentPage tab = tabs.get(position);
        // The holder keeps the page so that its click listener, built only once, opens whichever
        // page is bound now. A recycled holder then never opens the page it showed before.
        holder.tab = tab;
        holder.titleView.setText(tab.getTitle());
    }

    final class FaqViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        ContentPage tab;

        FaqViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            // The card shows the page title only; its content opens in the modal.
            itemView.findViewById(R.id.content).setVisibility(View.GONE);
            // Themed when the holder is created, so binding only has to set the title.
            themer.styleCardAll(itemView, Collections.<TextView>emptyList(), Collections.singletonList(titleView));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context and level come from the adapter, so every card opens the modal at
                    // the same level.
                    Intent intent = new Intent(context, FaqModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.putLevel(level);
                    // The page is passed as its toString text and read from the holder at tap
                    // time, after a bind has set it.
                    builder.putString("faq_tab", tab.toString());
                    builder.build();
                    context.startActivity(intent);
                }
            });
        }
    }
}
