package io.aida.plato.activities.navigation

/**
 * Tells the navigation activity that the data behind its bottom bar changed.
 */
class DataSetChangedEvent
