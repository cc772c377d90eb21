// Stand-in for AsyncJob, com.arasthel.asyncjob (not served by any registry here): only the members this app calls.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs an action on a background thread and hands its result to a callback on the main thread.
 */
public class AsyncJob<JobResult> {

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private static ExecutorService defaultExecutor;
    private static Handler uiHandler;

    private AsyncAction<JobResult> actionInBackground;
    private AsyncResultAction<JobResult> actionOnMainThread;
    private ExecutorService executor;
    private FutureTask<JobResult> task;

    public AsyncJob() {
    }

    public void setActionInBackground(AsyncAction<JobResult> actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public void setActionOnResult(AsyncResultAction<JobResult> actionOnMainThread) {
        this.actionOnMainThread = actionOnMainThread;
    }

    public void setExecutorService(ExecutorService executor) {
        this.executor = executor;
    }

    /** Starts the background action; its result goes to the result action on the main thread. */
    public void start() {
        if (actionInBackground == null) {
            throw new RuntimeException("You must specify a background action before calling start()");
        }
        final AsyncAction<JobResult> background = actionInBackground;
        final AsyncResultAction<JobResult> onResult = actionOnMainThread;
        task = new FutureTask<>(() -> {
            final JobResult result = background.doAsync();
            if (onResult != null) {
                mainHandler().post(() -> onResult.onResult(result));
            }
            return result;
        });
        (executor != null ? executor : executor()).submit(task);
    }

    /** Cancels the background action if it has not finished. */
    public void cancel() {
        if (task != null) task.cancel(true);
    }

    private static synchronized ExecutorService executor() {
        if (defaultExecutor == null) defaultExecutor = Executors.newCachedThreadPool();
        return defaultExecutor;
    }

    private static synchronized Handler mainHandler() {
        if (uiHandler == null) uiHandler = new Handler(Looper.getMainLooper());
        return uiHandler;
    }

    public static class AsyncJobBuilder<JobResult> {
        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;
        private ExecutorService executor;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> func) {
            asyncAction = func;
            return this;
        }

        public AsyncJobBuilder<JobResult> withExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> func) {
            asyncResultAction = func;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.setActionInBackground(asyncAction);
            job.setActionOnResult(asyncResultAction);
            job.setExecutorService(executor);
            return job;
        }
    }
}
