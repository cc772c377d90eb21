package io.aida.plato.activities.splash

import io.aida.plato.Level

/**
 * Posted by the first-time download when the stored organisation requires a newer app version
 * than this one, instead of going on with the download.
 */
class OrganisationReadyEvent(val level: Level)
