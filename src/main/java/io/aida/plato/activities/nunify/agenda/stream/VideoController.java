package io.aida.plato.activities.nunify.agenda.stream;

/**
 * Each implementation drives one playback mode within a single shared stream view.
 */
public interface VideoController {
    public void release();
    public void show();
    public void onStreamStarted();
    public void onStreamStopped();
    public void onConnectionChanged(boolean connected);
    /** The screen turned to landscape (true) or portrait; controllers that lay out by size override it. */
    default void onOrientationChanged(boolean landscape) {
    }
}
