package io.aida.plato.activities.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.ArrayList;

/**
 * Lists the polls of a feature as adaptive cards; tapping a card opens the poll. More pages are
 * loaded through the paging listener as the list scrolls.
 */
public final class PollsAdapter extends FilterableListAdapter<Poll, TimelineItemViewHolder<Poll>> {
    private final Context context;
    private final Level level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ColorTheme cardHelper;

    public PollsAdapter(Context context, PollList polls, GenericPagingListener listener, View layout, Level level, String featureId) {
        super(context, level, polls, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ColorTheme(context, level);
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder<Poll> viewHolder, int position) {
        Poll poll = getVisibleItems().get(position);
        // Recycled holders keep state from their previous poll, so reset comes before bind.
        viewHolder.reset();
        viewHolder.bind(position, poll);
    }

    @Override
    public TimelineItemViewHolder<Poll> onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adaptive_card, parent, false);
        return new TimelineItemViewHolder<>(itemView, this.level, this.context, this.cardHelper, true, true,
                true, true, true, null, this.featureId, new ArrayList<>());
    }
}
