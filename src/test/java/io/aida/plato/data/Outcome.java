/*
 * Records the result of one asynchronous app call by handing out a callback that fills its fields.
 * load and indexed both set value and ok on success, and only done on failure. await then drives
 * the main looper until done is set, failing the test after 15 seconds.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;

/** What one asynchronous call of the app reported; await() runs the main looper (where Ion answers) until then. */
final class Outcome<T> {
    /**
     * volatile because the callbacks write these fields and the await loop reads them again on
     * each pass.
     */
    volatile boolean done;
    volatile boolean ok;
    volatile T value;

    LoadCallback<T> load() {
        return new LoadCallback<T>() {
            @Override public void onSuccess(T items) { value = items; ok = true; done = true; }
            // Failure leaves ok false and value unset, so callers check ok after await.
            @Override public void onFailure(List<String> errors) { done = true; }
        };
    }

    IndexedCallback<T> indexed() {
        return new IndexedCallback<T>() {
            // The index reported on success is ignored; only the items are kept.
            @Override public void onSuccess(int index, T items) { value = items; ok = true; done = true; }
            @Override public void onFailure(int errorCode, List<String> errors) { done = true; }
        };
    }

    Outcome<T> await() throws InterruptedException {
        // The deadline is 15 s from the first call; on expiry the assertion fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!done) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // Runs pending main-looper work, where the answers are delivered, then sleeps 10 ms so
            // network threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return this;
    }
}
