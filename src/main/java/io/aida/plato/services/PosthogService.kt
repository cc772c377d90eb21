package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.repository2.EventTracker

/**
 * Sends screen events to PostHog through EventTracker.
 */
class PosthogService(context: Context, level: Level) {

    private val tracker = EventTracker(context, level)

    /**
     * Captures the event of a screen, e.g. page "live-session" and event "session-started".
     */
    fun capture(page: String, event: String) {
        tracker.trackEvent(page, event, null)
    }
}
