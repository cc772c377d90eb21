/*
 * A RecyclerView adapter that shows the ScheduleItems of a Timeline as adaptive cards, with
 * filtering handled by FilterableListAdapter. The constructor keeps the context and level, builds
 * one ColorTheme that every view holder shares, and opens the level's database. Each holder is
 * created from the adaptive_card layout with a fixed set of flags. Binding reads from the filtered
 * visible list and resets the recycled holder before binding the new item.
 */
package io.aida.plato.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.Level;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.Timeline;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;

import java.util.ArrayList;

public final class SocialFeedAdapter extends FilterableListAdapter<ScheduleItem, TimelineItemViewHolder<ScheduleItem>> {
    private final Context context;
    private final Level level;
    private final LayoutInflater inflater;
    private final ColorTheme helper;

    public SocialFeedAdapter(Context context, Level level, Timeline socialFeed, AdapterListener listener, View layout) {
        super(context, level, socialFeed, listener, layout);
        this.context = context;
        this.level = level;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.helper = new ColorTheme(this.context, this.level);
        // The database for this level is created and opened when the adapter is built, and the
        // returned object is not kept.
        this.level.createDatabase(this.context).open();
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder<ScheduleItem> holder, int position) {
        // Position indexes the visible, filtered list, not the full timeline, so it must match the
        // count the base class reports.
        Object element = this.getVisibleItems().get(position);
        ScheduleItem item = (ScheduleItem) element;
        // Holders are reused, so reset clears whatever the previous item left before the new one
        // is bound.
        holder.reset();
        holder.bind(position, item);
    }

    @Override
    public TimelineItemViewHolder<ScheduleItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View convertView = this.inflater.inflate(R.layout.adaptive_card, parent, false);
        return new TimelineItemViewHolder<>(convertView, this.level, this.context, this.helper, true, false, true, true, true, null, null, new ArrayList<>());
    }
}
