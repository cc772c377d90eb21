/*
 * Shared no-op Runnable that warning callbacks post to the UI thread.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

final class EmptyRunnable implements Runnable {

    public final static EmptyRunnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() {
    }
}
