package io.aida.plato.repository2;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import io.aida.plato.models.Event3;
import io.aida.plato.models.EventList2;

/**
 * Passes the task result to onSuccess. It has no failure path.
 */
public final class ItemListCallback implements AsyncResultAction<EventList2<Event3>> {
    final LoadCallback callback;

    ItemListCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(EventList2<Event3> asyncResult) {
        this.callback.onSuccess(asyncResult);
    }
}
