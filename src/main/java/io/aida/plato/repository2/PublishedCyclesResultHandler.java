package io.aida.plato.repository2;

import io.aida.plato.models.EntryList3;
import kotlin.jvm.internal.Intrinsics;

public final class PublishedCyclesResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<EntryList3> {
    final PublishedCyclesCallback publishedCyclesCallback;

    PublishedCyclesResultHandler(PublishedCyclesCallback publishedCyclesCallback) {
        this.publishedCyclesCallback = publishedCyclesCallback;
    }

    @Override
    public void onResult(EntryList3 asyncResult) {
        // A null list throws here. Otherwise the list goes unchanged to the callback held by
        // PublishedCyclesCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.publishedCyclesCallback.callback.onSuccess(asyncResult);
    }
}
