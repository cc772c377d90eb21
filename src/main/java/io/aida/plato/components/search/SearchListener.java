package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;

import io.aida.plato.base.ColorTheme;

/**
 * Callbacks of a SearchController. Every method does nothing by default; screens override the
 * ones they need. Several names stand for the same moment (a query, a clear, opening and closing
 * the search), and the controller calls each name of that moment once.
 */
public class SearchListener {

    public SearchListener() {
    }

    // The query changed (text typed, after the controller's delay).
    protected void onSearch(String query) {
    }

    protected void onQuery(String query) {
    }

    protected void onQueryChanged(String query) {
    }

    protected void onSearchQuery(String query) {
    }

    protected void onTextChanged(String query) {
    }

    // The query was cleared.
    protected void onClear() {
    }

    protected void onCleared() {
    }

    protected void onSearchCleared() {
    }

    protected void onQueryCleared() {
    }

    // The search field was opened (focused).
    protected void onOpen() {
    }

    protected void onOpened() {
    }

    protected void onSearchOpened() {
    }

    protected void onSearchOpen() {
    }

    // The search was closed.
    protected void onClose() {
    }

    protected void onSearchClosed() {
    }

    protected void onDismiss() {
    }

    protected void onDismissed() {
    }

    protected void onCancel() {
    }

    /**
     * Icon of the scan button shown next to the field when the controller was attached with the
     * scan option. Null hides the button.
     */
    protected Bitmap createQrIcon(Context context, ColorTheme themer) {
        return null;
    }

    /** The scan button was tapped. */
    protected void onScanRequested(SearchController controller) {
    }

    final void dispatchQuery(String query) {
        onSearch(query);
        onQuery(query);
        onQueryChanged(query);
        onSearchQuery(query);
        onTextChanged(query);
    }

    final void dispatchCleared() {
        onClear();
        onCleared();
        onSearchCleared();
        onQueryCleared();
    }

    final void dispatchOpened() {
        onOpen();
        onOpened();
        onSearchOpened();
        onSearchOpen();
    }

    final void dispatchClosed() {
        onClose();
        onSearchClosed();
        onDismiss();
        onDismissed();
        onCancel();
    }
}
