package io.aida.plato.activities.pictionary;

import io.aida.plato.components.events.ComponentEvent;

/**
 * Completion notice for the refresh that PictionaryGameListingFragment starts each time its
 * content is shown; nothing waits on it, so completing does nothing.
 */
final class PictionaryLoadCallback extends ComponentEvent {
}
