package io.aida.plato.components.jcplayer;

/**
 * Player state handed to a JcStatusListener: the track it is about.
 */
public class JcStatus {

    private final JcAudio jcAudio;

    JcStatus(JcAudio jcAudio) {
        this.jcAudio = jcAudio;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }
}
