/*
 * Turns the filtered list of schedule items into adaptive cards, binding each item to a
 * TimelineItemViewHolder. It records which holder was last bound at each position and every holder
 * it has ever bound. onRangeChanged uses these records to stop all media and start playback on the
 * first playable card in the reported range, and refreshHolders uses them to release media on
 * pause. The constructor builds a colour theme for the level and opens the level's database.
 */
package io.aida.plato.activities.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.Level;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineAdapter extends FilterableListAdapter<ScheduleItem, TimelineItemViewHolder<ScheduleItem>>{
    private final Context context;
    private final LayoutInflater inflater;
    private final ColorTheme cardHelper;
    /**
     * Maps each position to the holder last bound there. A recycled holder is written under each
     * new position and also stays under its older keys until another holder is bound to them.
     */
    private final HashMap<Integer, TimelineItemViewHolder<ScheduleItem>> holdersByPosition;
    /**
     * Each holder appears once, because onBindViewHolder checks contains before adding. The list
     * is only ever added to.
     */
    private final ArrayList<TimelineItemViewHolder<ScheduleItem>> activeHolders;
    private final Level level;
    private final BottomSheetLayout bottomSheetLayout;

    // Stops all media, then plays the first holder in range that starts video or audio.
    @Override
    public void onRangeChanged( int start,  int end)
    {
        // A -1 at either end means there is no range. The method then returns without stopping any
        // media.
        if(start == -1 || end == -1)
        {
            return;
        }

        for(TimelineItemViewHolder<ScheduleItem> holder : activeHolders)
        {
            holder.releaseVideo();
            holder.releaseAudio();
        }

        // Checked in position order, trying video before audio in each holder. For range 2 to 4,
        // if the holder at 2 plays neither but the holder at 3 plays video, the loop stops there
        // and position 4 is never tried.
        for(int i = start; i <= end; i++)
        {
            TimelineItemViewHolder<ScheduleItem> holder = holdersByPosition.get(i);
            Intrinsics.checkNotNull(holder);
            if(holder.playVideo())
            {
                break;
            }

            if(holder.playAudio())
            {
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder( TimelineItemViewHolder<ScheduleItem> holder,  int position)
    {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Positions index the filtered list, not the full item list passed to the constructor.
        Object obj = filtered().get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "filtered()[position]");
        ScheduleItem item = (ScheduleItem)obj;
        // The holder is reset before binding so that state from the item it showed before
        // recycling does not carry over.
        holder.reset();
        holder.bind(position, item);
        // Recorded after binding so that onRangeChanged can find the holder for this position.
        holdersByPosition.put(position, holder);
        if(!activeHolders.contains(holder))
        {
            activeHolders.add(holder);
        }
    }

    @Override
    public TimelineItemViewHolder<ScheduleItem> onCreateViewHolder( ViewGroup viewGroup,  int type)
    {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = inflater.inflate(R.layout.adaptive_card, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026tive_card, parent, false)");
        return new TimelineItemViewHolder<>(view, level, context, cardHelper, true, true, true, true, false, bottomSheetLayout, null, new ArrayList());
    }

    /**
     * Stops video and audio in every holder ever bound. It does not start any playback.
     */
    public final void refreshHolders()
    {
        for(TimelineItemViewHolder<ScheduleItem> holder : activeHolders)
        {
            holder.releaseVideo();
            holder.releaseAudio();
        }
    }

    /**
     * The base class gets the items, listener and view first. The arguments are then checked for
     * null, and the inflater and colour theme are built from the given context.
     */
    public TimelineAdapter( Context context,  Level level,  ScheduleItemList timelineItems,  AdapterListener adapterListener,  View listHeaderView, BottomSheetLayout bottomSheetLayout) {
        super(context, level, timelineItems, adapterListener, listHeaderView);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(timelineItems, "timelineItems");
        Intrinsics.checkNotNullParameter(adapterListener, "listener");
        Intrinsics.checkNotNullParameter(listHeaderView, "layout");

        this.context = context;
        this.level = level;
        this.bottomSheetLayout = bottomSheetLayout;
        holdersByPosition = new HashMap<>();
        activeHolders = new ArrayList<>();
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkNotNullExpressionValue(from, "LayoutInflater.from(context)");
        inflater = from;
        cardHelper = new ColorTheme(this.context, this.level);
        this.level.createDatabase(this.context).open();
    }
}
