/*
 * Loads further activity-log pages as the user scrolls. onLoadMore reads a cursor from the
 * adapter's current items, shows the loading view and asks the ActivityLogFeature for the next
 * page. The callback then appends the results and reports that loading has finished to the
 * AdapterListener base. Paging runs only when a parent view was given, because loadingView stays
 * null otherwise.
 */
package io.aida.plato.components.lists;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.app.R;
import io.aida.plato.repository2.ActivityLogFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.StringUtils;

import java.util.List;

public class FeedPagingListener extends AdapterListener {

    final private ActivityLogFeature dataLoader;

    private final boolean searchByTag;

    private List<String> filterIds;

    private View loadingView;

    public FeedPagingListener(ActivityLogFeature dataLoader, View parentView, LinearLayoutManager layoutManager, boolean searchByTag, List<String> filterIds) {
        super(layoutManager);
        this.dataLoader = dataLoader;
        this.filterIds = filterIds;
        this.searchByTag = searchByTag;

        if (parentView != null) {
            this.loadingView = parentView.findViewById(R.id.loading_container);
            loadingView.setVisibility(View.GONE);
        }
    }

    private LoadCallback<ScheduleItemList> createCallback() {
        return new LoadCallback<ScheduleItemList>() {

            @Override
            public void onFailure(List<String> errors) {
                // If the loading view or the adapter is missing, the callback does nothing at all,
                // and onLoadFinished is not called either.
                if (loadingView != null && adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    onLoadError();
                    onLoadFinished();
                }
            }

            @Override
            public void onSuccess(ScheduleItemList items) {

                if (loadingView != null && adapter != null) {
                    loadingView.setVisibility(View.GONE);

                    adapter.appendItems(items);

                    // An empty page signals the end of paging; it is still appended first, which
                    // adds nothing.
                    if (items.size() == 0) {
                        onNoMoreItems();
                    }

                    onLoadFinished();
                }
            }
        };
    }

    @Override
    public void onLoadMore() {
        if (loadingView != null && adapter != null) {
            final String lastCursor   = adapter.getItems().getLastCursor();

            // A null or empty cursor, which getLastCursor returns for an empty list, starts no
            // request.
            if (StringUtils.isNotEmpty(lastCursor)) {
                loadingView.setVisibility(View.VISIBLE);

                // The cursor goes in the second argument when searching by tag and in the first
                // otherwise; the other slot gets an empty string.
                if (searchByTag) {
                    dataLoader.getActivityLog("", lastCursor, createCallback(), filterIds);
                } else {
                    dataLoader.getActivityLog(lastCursor, "", createCallback(), filterIds);
                }
            }
        }
    }
}
