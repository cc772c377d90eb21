package io.aida.plato.activities.timeline

/**
 * Runs [then] when this is true and [otherwise] when it is false, and returns what the lambda
 * that ran returns.
 */
inline fun <T> Boolean.iff(then: () -> T, otherwise: () -> T): T = if (this) then() else otherwise()

/**
 * Runs [then] only when this is true.
 */
inline fun Boolean.iff(then: () -> Unit) {
    if (this) then()
}
