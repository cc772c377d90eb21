package io.aida.plato.activities.blog;

import io.aida.plato.components.events.ComponentEvent;

/**
 * Completion notice for the refresh BlogFragment runs itself when its content is shown. Nothing
 * waits on that refresh, so completing it does nothing.
 */
final class BlogRefreshCallback extends ComponentEvent {
    BlogRefreshCallback() {
    }
}
