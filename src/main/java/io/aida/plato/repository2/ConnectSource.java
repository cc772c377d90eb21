package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList2;
import io.aida.plato.repository.ConnectRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class ConnectSource extends BaseRemoteRepository<PostList2> {

    public ConnectSource(Context context, String featureId, Level level) {
        super(context, featureId, level, new ConnectRepository(context, featureId, level));
    }

    /** Reads the stored connect data (the user's identity and connect groups) off the main thread. */
    public final void loadConnects(final LoadCallback<PostList2> callback) {
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<PostList2> loader = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        loader.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<PostList2>() {
            @Override
            public PostList2 doAsync() {
                return getFromRepository();
            }
        });
        loader.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<PostList2>() {
            @Override
            public void onResult(PostList2 result) {
                callback.onSuccess(result);
            }
        });
        loader.create().start();
    }

    @Override
    protected String getResourcePath() {
        // This is the bare "connect" path. ConnectUserSearchSource builds deeper paths under the
        // same prefix.
        return "connect";
    }
}
