package io.aida.plato.components.jcplayer;

/**
 * Where an audio's path points.
 */
public enum JcAudioType {
    /** A web address, streamed. */
    URL
}
