package io.aida.plato.components.lists;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that pages a FilterableListAdapter: when the list is scrolled near its end it
 * asks for the next page through onLoadMore, one request at a time, until a subclass reports that
 * no more items exist.
 */
public abstract class AdapterListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when the next page is requested.
    private static final int THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;

    protected FilterableListAdapter adapter;

    private boolean loading = false;
    private boolean moreAvailable = true;

    public AdapterListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Called by the adapter it pages. */
    public void registerAdapter(FilterableListAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** Loads the next page. The subclass reports the outcome with onLoadFinished and friends. */
    public abstract void onLoadMore();

    public boolean hasMore() {
        return moreAvailable && !loading;
    }

    public void loadMore() {
        if (!hasMore()) {
            return;
        }
        // The subclasses ask for the page after the last item's cursor: with none they send nothing to wait for.
        loading = adapter != null && adapter.getItems().getLastCursor() != null;
        onLoadMore();
    }

    /** The adapter's items were replaced: paging starts over. */
    public void onItemsChanged() {
        loading = false;
        moreAvailable = true;
    }

    protected void onLoadFinished() {
        loading = false;
    }

    protected void onLoadError() {
        loading = false;
    }

    protected void onNoMoreItems() {
        moreAvailable = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || adapter == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible >= itemCount - THRESHOLD) {
            loadMore();
        }
    }
}
