/*
 * Pages more items into a list as the user scrolls, using a CategoryRepository. onLoadMore takes
 * the cursor from the adapter's last item, shows the loading view and requests the next page with
 * the fixed query and extra parameters. The callback appends the results and tells the
 * AdapterListener base when loading ends. Without a parent view, loadingView stays null and no
 * page is ever requested.
 */
package io.aida.plato.components.lists;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.aida.plato.data.loader.CategoryRepository;
import io.aida.plato.app.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GenericPagingListener<T extends ComparableArrayList> extends AdapterListener {

    final private CategoryRepository<T> loader;

    private final boolean searchByTag;

    final private String query;

    final private Map<String, List<String>> extraParams;

    private View loadingView;

    public GenericPagingListener(CategoryRepository<T> loader, View parentView, LinearLayoutManager layoutManager, boolean searchByTag, String query, Map<String, List<String>> extraParams) {
        super(layoutManager);
        this.loader = loader;
        this.searchByTag = searchByTag;

        this.query = query;
        this.extraParams = extraParams;

        if (parentView != null) {
            this.loadingView = parentView.findViewById(R.id.loading_container);
            loadingView.setVisibility(View.GONE);
        }
    }

    private LoadCallback<T> createCallback() {
        return new LoadCallback<T>() {

            @Override
            public void onFailure(List<String> errors) {
                // Both callbacks skip hiding the indicator and reporting completion when the
                // loading view or the adapter is absent.
                if (loadingView != null && adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    onLoadError();
                    onLoadFinished();
                }
            }

            @Override
            public void onSuccess(T items) {

                if (loadingView != null && adapter != null) {
                    loadingView.setVisibility(View.GONE);

                    adapter.appendItems(items);

                    // Zero items marks the end of paging through onNoMoreItems, and onLoadFinished
                    // follows in either case.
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

            if (StringUtils.isNotEmpty(lastCursor)) {
                loadingView.setVisibility(View.VISIBLE);

                // The cursor fills the second slot for tag searches and the first slot otherwise;
                // the fourth argument is always an empty map.
                if (searchByTag) {
                    loader.loadItems("", lastCursor, query, Collections.emptyMap(), extraParams, createCallback());
                } else {
                    loader.loadItems(lastCursor, "", query, Collections.emptyMap(), extraParams, createCallback());
                }
            }
        }
    }
}
