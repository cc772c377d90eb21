package io.aida.plato.repository2;

import io.aida.plato.models.EntryList3;
import kotlin.jvm.internal.Intrinsics;

public final class PublishedCyclesResultHandler implements g.b.a.a_2.e_2<EntryList3> {
    final PublishedCyclesCallback publishedCyclesCallback;

    PublishedCyclesResultHandler(PublishedCyclesCallback publishedCyclesCallback) {
        this.publishedCyclesCallback = publishedCyclesCallback;
    }

    @Override
    public void a(EntryList3 asyncResult) {
        // A null list throws here. Otherwise the list goes unchanged to the callback held by
        // PublishedCyclesCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.publishedCyclesCallback.callback.onSuccess(asyncResult);
    }
}
