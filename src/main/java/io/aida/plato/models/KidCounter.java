/*
 * Reducer step that adds one log's kid count to the running total; AttendanceLogList.totalKids
 * folds its logs with it.
 */
package io.aida.plato.models;

import io.aida.plato.util.functional.Reducer;

public final class KidCounter extends Reducer<AttendanceLog, Integer> {

    KidCounter() {}

    @Override
    public Integer apply(AttendanceLog element, Integer previous) {
        return previous + element.getKids();
    }
}
