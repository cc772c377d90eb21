/*
 * Holds one search string, set in the constructor and returned unchanged by its getter.
 */
package io.aida.plato.activities.nunify.agenda;

public final class SearchQuery {
    private final String searchText;

    public SearchQuery(String searchText) {
        this.searchText = searchText;
    }

    public final String getSearchText() {
        return this.searchText;
    }
}
