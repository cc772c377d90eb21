package io.aida.plato.activities.agenda

import de.greenrobot.event.EventBus

/**
 * Relays the agenda's search box to the day pages as SearchQueryEvent: the typed text, or an
 * empty text once the search is cleared.
 */
class SearchListener : io.aida.plato.components.search.SearchListener() {

    override fun onSearchQuery(query: String) {
        EventBus.getDefault().post(SearchQueryEvent(query))
    }

    override fun onSearchCleared() {
        EventBus.getDefault().post(SearchQueryEvent(""))
    }
}
