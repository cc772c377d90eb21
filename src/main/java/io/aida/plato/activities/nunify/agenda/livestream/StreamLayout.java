/*
 * Places each stream tile's item view inside one RelativeLayout container, sized from the current
 * display metrics. layoutStreams first renders every tile, then clears the container and adds
 * views by one of four arrangements: a single full-size tile, a screen share with one side tile, a
 * screen share with a stacked side column, or an even grid. Every layout uses absolute sizes and
 * left/top margins rather than relative rules. hide clears and collapses the container, and show
 * only makes it visible again, so layoutStreams has to run after show for anything to appear.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

public final class StreamLayout {

    private final Activity activity;

    private final RtcEngine rtcEngine;

    private final RelativeLayout container;

    /**
     * Returns how many rows the grid branch uses (its i loop and cellHeight divide by this value,
     * not the width): 0–2 streams give 1, 3 gives 2, and larger counts give ceil(count / 3), so 4
     * gives 2 and 7 gives 3.
     */
    private final int columnCount(StreamList streams) {
        int count = streams.size();
        int columns;
        if (count < 3) {
            columns = 1;
        } else if (count == 3) {
            columns = 2;
        } else {
            columns = (int) Math.ceil(count / 3.0F);
        }

        return columns;
    }

    public final void layoutStreams(StreamList streams) {
        Intrinsics.checkNotNullParameter(streams, "streams");

        Iterator iterator = streams.iterator();
        while (iterator.hasNext()) {
            VideoTile it = (VideoTile) iterator.next();
            // Each tile renders before the container is rebuilt, so every item view read below is
            // already prepared.
            it.render();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = this.activity.getWindowManager();
        Intrinsics.checkNotNullExpressionValue(windowManager, "context.windowManager");
        // Size comes from the default display, not from the container, so the layout assumes the
        // container spans the full screen width.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = this.activity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        Configuration configuration = resources.getConfiguration();
        float windowWidth = displayMetrics.widthPixels;
        float windowHeight = displayMetrics.heightPixels;

        // In portrait the area is forced to a 4:3 shape: a 1080 px wide screen gives a 1080 × 810
        // area, whatever the real height is.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowHeight = windowWidth * 0.75f;
        }

        // Clearing first detaches every tile view from this container; ViewGroup.addView throws
        // when the child still has a parent, so re-adding without this would fail on a second
        // call.
        this.container.removeAllViews();
        boolean hasScreenShare = false;
        boolean empty = streams instanceof Collection && streams.isEmpty();
        if (!empty) {
            Iterator iterator1 = streams.iterator();
            while (iterator1.hasNext()) {
                if (((VideoTile) iterator1.next()).isScreenStream()) {
                    hasScreenShare = true;
                    break;
                }
            }
        }

        // One stream fills the whole area and returns early, even when it is a screen share.
        if (streams.size() == 1) {
            VideoTile stream = (VideoTile) CollectionsKt.first(streams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) windowWidth, (int) windowHeight);
            RelativeLayout relativeLayout = this.container;
            View it = stream.getItemView();
            Intrinsics.checkNotNull(it);
            relativeLayout.addView(it, params);
            return;
        }

        // The branch uses the first screen tile found, and then the first tile whose uid differs
        // from it as the side tile.
        if (streams.size() == 2 && hasScreenShare) {
            // Screen share takes the main area, the other stream sits in a small tile on the right
            Iterator iterator1 = streams.iterator();
            Object screenMatch;
            while (true) {
                if (!iterator1.hasNext()) {
                    screenMatch = null;
                    break;
                }
                screenMatch = iterator1.next();
                VideoTile it = (VideoTile) screenMatch;
                if (it.isScreenStream()) {
                    break;
                }
            }

            VideoTile screenTile = (VideoTile) screenMatch;
            Intrinsics.checkNotNull(screenTile);

            Iterator iterator2 = streams.iterator();
            Object otherMatch;
            while (true) {
                if (!iterator2.hasNext()) {
                    otherMatch = null;
                    break;
                }
                otherMatch = iterator2.next();
                VideoTile s = (VideoTile) otherMatch;
                if (!Intrinsics.areEqual(s.getUid(), screenTile.getUid())) {
                    break;
                }
            }
            VideoTile last = (VideoTile) otherMatch;
            Intrinsics.checkNotNull(last);

            final double multiplierWidthRatio = 0.8;
            final double lastWidthRatio = 0.2;
            final double lastHeightRatio = 0.4;

            RelativeLayout relativeLayout = this.container;
            View view = screenTile.getItemView();
            Intrinsics.checkNotNull(view);
            // With a 1080 × 810 area, the share is 864 × 810 and the side tile is 216 × 324 with a
            // left margin of 864, so it sits at the top of the right strip.
            int leftOffset = (int) (multiplierWidthRatio * windowWidth);
            relativeLayout.addView(view, new RelativeLayout.LayoutParams(leftOffset, (int) windowHeight));

            relativeLayout = this.container;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (lastWidthRatio * windowWidth), (int) (lastHeightRatio * windowHeight));
            layoutParams.leftMargin = leftOffset;
            view = last.getItemView();
            Intrinsics.checkNotNull(view);
            relativeLayout.addView(view, layoutParams);
        } else if (streams.size() > 2 && hasScreenShare) {
            // Screen share takes the main area, the other streams are stacked in a column on the right
            Iterator iterator1 = streams.iterator();
            Object screenMatch;
            while (true) {
                if (!iterator1.hasNext()) {
                    screenMatch = null;
                    break;
                }
                screenMatch = iterator1.next();
                VideoTile it = (VideoTile) screenMatch;
                if (it.isScreenStream()) {
                    break;
                }
            }

            VideoTile screenTile = (VideoTile) screenMatch;
            Intrinsics.checkNotNull(screenTile);

            // Every tile whose uid differs from the screen tile's uid goes into the side column,
            // in list order.
            List lastList = new ArrayList();

            for (Object stream : streams) {
                VideoTile it = (VideoTile) stream;
                if (!Intrinsics.areEqual(it.getUid(), screenTile.getUid())) {
                    lastList.add(stream);
                }
            }

            final double multiplierWidthRatio = 0.8;
            final double lastWidthRatio = 0.2;

            final RelativeLayout relativeLayout = this.container;
            View view = screenTile.getItemView();
            Intrinsics.checkNotNull(view);
            final int leftOffset = (int) (multiplierWidthRatio * windowWidth);

            relativeLayout.addView(view, new RelativeLayout.LayoutParams(leftOffset, (int) windowHeight));

            // The column height is split evenly: three side tiles in an 810 px area give 270 px
            // each, with top margins of 0, 270 and 540.
            final float lastHeightRatio = windowHeight / lastList.size();

            int i = 0;
            Iterator iterator2 = ((Iterable) lastList).iterator();

            while (iterator2.hasNext()) {
                Object item = iterator2.next();
                int index = i++;
                // The check guards against the int index wrapping negative, which would only
                // happen past Integer.MAX_VALUE items.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                VideoTile last = (VideoTile) item;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) (lastWidthRatio * windowWidth), (int) lastHeightRatio);
                layoutParams.leftMargin = leftOffset;
                layoutParams.topMargin = (int) (index * lastHeightRatio);
                view = last.getItemView();
                Intrinsics.checkNotNull(view);

                relativeLayout.addView(view, layoutParams);
            }
        } else {
            // Even grid, filled row by row
            int columns = this.columnCount(streams);
            // Cells per row spread the streams over the rows: 4 streams give 2 rows × 2 cells,
            // each 540 × 405 in a 1080 × 810 area. With 0 streams cellsPerRow is 0, so nothing is
            // added and the container stays empty.
            int cellsPerRow = (int) Math.ceil(streams.size() / (float) columns);
            float cellWidth = windowWidth / (float) cellsPerRow;
            float cellHeight = windowHeight / (float) columns;

            Iterator rowIterator = RangesKt.until(0, columns).iterator();

            while (rowIterator.hasNext()) {
                int i = ((IntIterator) rowIterator).nextInt();
                Iterator cellIterator = RangesKt.until(0, cellsPerRow).iterator();

                while (cellIterator.hasNext()) {
                    int j = ((IntIterator) cellIterator).nextInt();
                    int index = (i * cellsPerRow) + j;
                    // Trailing cells with no stream are skipped: 3 streams fill 2 × 2 cells,
                    // indexes 0 and 1 on the top row and 2 at the left of the bottom row.
                    if (index <= streams.size() - 1) {
                        VideoTile cell = streams.get(index);
                        Intrinsics.checkNotNullExpressionValue(cell, "streams[index]");

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) cellWidth, (int) cellHeight);

                        layoutParams.leftMargin = (int) ((float) j * cellWidth);
                        layoutParams.topMargin = (int) ((float) i * cellHeight);

                        RelativeLayout relativeLayout = this.container;
                        View view = cell.getItemView();
                        Intrinsics.checkNotNull(view);
                        relativeLayout.addView(view, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Views are removed as well as hidden, so a later show leaves an empty container until
     * layoutStreams runs again.
     */
    public final void hide() {
        this.container.removeAllViews();
        this.container.setVisibility(View.GONE);
    }

    public final void show() {
        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * The rtcEngine is kept as a field, but none of the layout code here reads it.
     */
    public StreamLayout(Activity context, RtcEngine rtcEngine, RelativeLayout container) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rtcEngine, "rtcEngine");
        Intrinsics.checkNotNullParameter(container, "container");

        this.activity = context;
        this.rtcEngine = rtcEngine;
        this.container = container;
    }
}
