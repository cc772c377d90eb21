/*
 * A reducer for CollectionFilter.reduce that sums poll option votes into an Integer.
 */
package io.aida.plato.models;

import io.aida.plato.util.functional.Reducer;
import kotlin.jvm.internal.Intrinsics;

// Adds each option's votes to the running total.
public final class VoteTally extends Reducer {
    VoteTally() {
    }

    @Override
    public Object apply(Object input, Object total) {
        // The input must be a PollOption and the total a Number, or the casts throw
        // ClassCastException.
        return sumVotes((PollOption) input, ((Number) total).intValue());
    }

    public Integer sumVotes(PollOption pollOption, int i) {
        Intrinsics.checkNotNullParameter(pollOption, "input");
        return Integer.valueOf(pollOption.getVotes() + i);
    }
}
