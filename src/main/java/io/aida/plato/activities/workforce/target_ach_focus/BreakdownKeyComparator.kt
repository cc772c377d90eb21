/*
 * Orders breakdown keys by JobField position; an element that is not a JobField fails the cast.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import io.aida.plato.models.JobField
import java.util.Comparator

class BreakdownKeyComparator<T>: Comparator<T> {
    override fun compare(p0: T, p1: T) = compareValues((p0 as JobField).position, (p1 as JobField).position)
}
