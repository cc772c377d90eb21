/*
 * Callbacks that a JcPlayerView fires as playback starts, pauses, resumes, stops, changes track,
 * ticks each second, or reaches the end of the list.
 */
package io.aida.plato.components.jcplayer;

/**
 * Playback events of a JcPlayerView.
 */
public interface JcStatusListener {
    void onPlaying(JcStatus jcStatus);

    void onPaused(JcStatus jcStatus);

    void onContinued(JcStatus jcStatus);

    void onStopped(JcStatus jcStatus);

    void onAudioChanged(JcStatus jcStatus);

    void onTimeChanged(JcStatus jcStatus);

    void onPlaylistCompleted();
}
