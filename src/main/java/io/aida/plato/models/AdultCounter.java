/*
 * Reducer step that adds one log's adult count to the running total; AttendanceLogList.totalAdults
 * folds its logs with it.
 */
package io.aida.plato.models;

import io.aida.plato.util.functional.Reducer;

public final class AdultCounter extends Reducer<AttendanceLog, Integer> {

    AdultCounter() {}

    @Override
    public Integer apply(AttendanceLog element, Integer previous) {
        return previous + element.getAdults();
    }
}
