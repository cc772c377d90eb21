package io.aida.plato.activities.navigation

/**
 * Posted when a bottom-bar tab is tapped. The navigation activity switches its pager to position.
 */
class TabSelectedEvent(val position: Int)
