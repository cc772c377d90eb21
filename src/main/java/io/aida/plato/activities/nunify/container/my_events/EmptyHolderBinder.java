/*
 * A stateless two-argument callback that takes a presenter holder and a position, rejects a null
 * holder, and otherwise does nothing; the upcoming-events card presenter receives its single
 * shared instance.
 */
package io.aida.plato.activities.nunify.container.my_events;

import com.otaliastudios.elements.Presenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmptyHolderBinder extends Lambda<Unit> implements Function2<Presenter.Holder, Integer, Unit> {
    public static final EmptyHolderBinder INSTANCE = new EmptyHolderBinder();

    @Override
    public Unit invoke(Presenter.Holder holder, Integer position) {
        // Unboxing through Number means a null position throws here.
        this.bindHolder((Presenter.Holder)holder, ((Number)position).intValue());
        return Unit.INSTANCE;
    }

    public final void bindHolder(Presenter.Holder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    EmptyHolderBinder() {
        super(2);
    }
}
