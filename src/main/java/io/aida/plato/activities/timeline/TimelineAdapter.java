/*
 * Feeds a filtered list of schedule items into card view holders and coordinates their media, so
 * that onRangeChanged starts playback on at most one card in the visible range. Holders are built
 * with the feature's timeline settings and a shared color theme. Each bind records the holder
 * under its adapter position and in a list of every holder bound so far. When the visible range
 * changes, onRangeChanged stops video and audio on all recorded holders and then plays the first
 * holder in the range that accepts it. releaseBoundHolders performs only the stop-all step.
 */
package io.aida.plato.activities.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineAdapter extends FilterableListAdapter<ScheduleItem, TimelineItemViewHolder<ScheduleItem>> {
    private final BottomSheetLayout bottomSheet;
    /**
     * Every holder ever bound, with no duplicates; release goes through this list so it also
     * reaches holders no longer mapped to a visible position.
     */
    private final ArrayList<TimelineItemViewHolder<ScheduleItem>> boundHolders;
    private final ColorTheme cardHelper;
    private final Context context;
    private final String featureId;
    private final PlatoApp featureModel;
    private final ArrayList<String> groupIdsFilter;
    private final LayoutInflater inflater;
    private final Level level;
    private final TimelineSettings settings;
    /**
     * Maps a position to the holder most recently bound there. Entries are overwritten on
     * rebinding but never removed, so a recycled holder can still be found under earlier
     * positions.
     */
    private final HashMap<Integer, TimelineItemViewHolder<ScheduleItem>> viewHoldersByPosition;

    /**
     * Reads the current organisation from the level's database and looks up the feature by
     * featureId; if the feature is absent, checkNotNull throws, so the adapter can only be built
     * for a feature that exists.
     */
    public TimelineAdapter(Context context, Level level, String featureId, ScheduleItemList timelineItems, AdapterListener listener, View layout, BottomSheetLayout bottomSheet, ArrayList<String> groupIdsFilter) {
        super(context, level, timelineItems, listener, layout);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(timelineItems, "timelineItems");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
        Intrinsics.checkNotNullParameter(groupIdsFilter, "groupIdsFilter");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.bottomSheet = bottomSheet;
        this.groupIdsFilter = groupIdsFilter;
        this.viewHoldersByPosition = new HashMap<>();
        this.boundHolders = new ArrayList<>();
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkNotNullExpressionValue(from, "LayoutInflater.from(context)");
        this.inflater = from;
        this.cardHelper = new ColorTheme(this.context, this.level);
        this.featureModel = this.level.createDatabase(this.context).getCurrentOrganisation();
        Feature feature = this.featureModel.getFeature(this.featureId);
        Intrinsics.checkNotNull(feature);
        this.settings = new TimelineSettings(feature.getFeatureConfig());
    }

    /**
     * Takes the first and last visible positions; -1 at either end skips all work, including the
     * release. Example: for range 3..5, if holder 3 plays nothing and holder 4's playVideo returns
     * true, the loop stops at 4 and holder 5 stays silent.
     */
    @Override
    public void onRangeChanged(int i2, int i3) {
        if (!(i2 == -1 || i3 == -1)) {
            for (TimelineItemViewHolder timelineItemViewHolder : this.boundHolders) {
                timelineItemViewHolder.releaseVideo();
                timelineItemViewHolder.releaseAudio();
            }
            // If the start is past the end, all media stays stopped. Every position in the range
            // must have been bound, otherwise the lookup is null and checkNotNull throws.
            if (i2 <= i3) {
                while (true) {
                    TimelineItemViewHolder timelineItemViewHolder2 = (TimelineItemViewHolder) this.viewHoldersByPosition.get(Integer.valueOf(i2));
                    Intrinsics.checkNotNull(timelineItemViewHolder2);
                    // playAudio is tried only when playVideo returns false, and the loop also ends
                    // once the last position has been tried.
                    if (timelineItemViewHolder2.playVideo() || timelineItemViewHolder2.playAudio() || i2 == i3) {
                        break;
                    } else {
                        i2++;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder<ScheduleItem> timelineItemViewHolder, int i2) {
        Intrinsics.checkNotNullParameter(timelineItemViewHolder, "holder");
        // Binding reads from filtered() rather than the full list, so positions index the filtered
        // view.
        Object obj = filtered().get(i2);
        Intrinsics.checkNotNullExpressionValue(obj, "filtered()[position]");
        ScheduleItem scheduleItem = (ScheduleItem) obj;
        // reset runs before bind on every binding because a holder is reused for different items.
        timelineItemViewHolder.reset();
        timelineItemViewHolder.bind(i2, scheduleItem);
        // Recording the holder here is what lets onRangeChanged find the holder for a position and
        // stop its media later.
        this.viewHoldersByPosition.put(Integer.valueOf(i2), timelineItemViewHolder);
        if (!this.boundHolders.contains(timelineItemViewHolder)) {
            this.boundHolders.add(timelineItemViewHolder);
        }
    }

    @Override
    public TimelineItemViewHolder<ScheduleItem> onCreateViewHolder(ViewGroup viewGroup, int i2) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false: the parent only supplies layout parameters, and the list attaches
        // the view itself.
        View inflate = this.inflater.inflate(R.layout.adaptive_card, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Comment, like and share visibility come from the feature settings read once in the
        // constructor.
        return new TimelineItemViewHolder<>(inflate, this.level, this.context, this.cardHelper, true, true, this.settings.isShowComments(), this.settings.isShowLikes(), this.settings.isShowShare(), this.bottomSheet, this.featureId, this.groupIdsFilter);
    }

    /**
     * Stops video and audio on every holder bound so far without starting any, for callers that
     * need all playback ended.
     */
    public final void releaseBoundHolders() {
        for (TimelineItemViewHolder timelineItemViewHolder : this.boundHolders) {
            timelineItemViewHolder.releaseVideo();
            timelineItemViewHolder.releaseAudio();
        }
    }
}
