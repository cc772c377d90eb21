package io.aida.plato.activities.agenda;

/**
 * Carries the text typed in a search box; an empty text means the search was cleared or closed.
 */
public final class SearchQueryEvent {
    private final String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    public final String getQuery() {
        return this.query;
    }
}
