/*
 * Adapts an AsyncJob result action to a LoadCallback: whatever list the job finished with,
 * including an empty one, is passed straight to onSuccess, and onFailure is never called from
 * here.
 */
package io.aida.plato.repository2;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import io.aida.plato.models.CalendarEvent;
import io.aida.plato.models.CalendarEvents;

public final class ItemListCallback implements AsyncResultAction<CalendarEvents<CalendarEvent>> {
    final LoadCallback callback;

    ItemListCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(CalendarEvents<CalendarEvent> asyncResult) {
        this.callback.onSuccess(asyncResult);
    }
}
