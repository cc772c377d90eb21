package io.aida.plato.activities.navigation

/**
 * Posted when the app-rating prompt is due; the navigation activity shows it.
 */
class RatingPromptEvent
