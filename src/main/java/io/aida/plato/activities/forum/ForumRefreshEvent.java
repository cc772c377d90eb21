package io.aida.plato.activities.forum;

import io.aida.plato.components.events.ComponentEvent;

/**
 * Completion notice for the refresh ForumPostsFragment2 runs itself when its content is shown.
 * Nothing waits on that refresh, so completing it does nothing.
 */
final class ForumRefreshEvent extends ComponentEvent {
    ForumRefreshEvent() {
    }
}
