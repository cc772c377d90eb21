package io.aida.plato.activities.navigation

/**
 * Posted when the notifications of a feature changed, so its unread badge can be refreshed.
 */
class NotificationReadEvent(val featureId: String)
