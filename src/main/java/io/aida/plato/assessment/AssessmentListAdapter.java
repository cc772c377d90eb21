/*
 * Supplies the rows of a filterable assessment list. The constructor builds one inflater, color
 * theme, string provider and assessment repository from the context, level and feature id.
 * onCreateViewHolder passes these same shared instances to every view holder it creates.
 * onBindViewHolder then binds the assessment at the given position in the currently visible items.
 */
package io.aida.plato.assessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.ItemCollection;
import io.aida.plato.repository2.AssessmentRepository;

import kotlin.jvm.internal.Intrinsics;

public final class AssessmentListAdapter extends FilterableListAdapter<Assessment, AssessmentViewHolder> {
    private final Context context;
    private final Level level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final AssessmentRepository repository;

    public AssessmentListAdapter(Context context, ItemCollection assessments, AdapterListener listener, View layout, Level level, String featureId) {
        super(context, level, assessments, listener, layout);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(assessments, "assessments");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        // These helpers are created once per adapter rather than once per row, so every holder
        // shares them.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.themer = new ColorTheme(this.context, this.level);
        this.localiser = new LocalizedStringProvider(this.context, this.level);
        this.repository = new AssessmentRepository(this.context, this.featureId, this.level);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The position indexes the filtered visible items, not the full collection, so rows follow
        // the active filter; the cast expects every visible item to be an Assessment.
        Object item = this.getVisibleItems().get(position);
        Intrinsics.checkNotNullExpressionValue(item, "filtered()[position]");
        holder.bind((Assessment) item);
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Passing the parent supplies layout parameters, while false leaves attaching the row view
        // to the list itself.
        View view = this.inflater.inflate(R.layout.assessments_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026ents_item, parent, false)");
        return new AssessmentViewHolder(view, this.context, this.level, this.featureId, this.repository, this.themer, this.localiser);
    }
}
