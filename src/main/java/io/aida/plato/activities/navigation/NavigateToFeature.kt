package io.aida.plato.activities.navigation

/**
 * Posted when a feature screen was opened or loaded, so the navigation bar can refresh its badges.
 */
class NavigateToFeature(val featureId: String)
