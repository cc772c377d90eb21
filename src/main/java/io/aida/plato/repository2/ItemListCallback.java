package io.aida.plato.repository2;

import g.b.a.a_2.e_2;

import io.aida.plato.models.Event3;
import io.aida.plato.models.EventList2;

/**
 * Passes the task result to onSuccess. It has no failure path.
 */
public final class ItemListCallback implements e_2<EventList2<Event3>> {
    final LoadCallback callback;

    ItemListCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(EventList2<Event3> asyncResult) {
        this.callback.onSuccess(asyncResult);
    }
}
