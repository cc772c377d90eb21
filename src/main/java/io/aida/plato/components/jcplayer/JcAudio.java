package io.aida.plato.components.jcplayer;

/**
 * One track of a JcPlayerView playlist. The position is the track's index in the playlist it was
 * given to.
 */
public class JcAudio {

    private final String title;
    private final String path;
    private final JcAudioType origin;
    private final String id;
    private int position = -1;

    public JcAudio(String title, String path, JcAudioType origin, String id) {
        this.title = title;
        this.path = path;
        this.origin = origin;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public JcAudioType getOrigin() {
        return origin;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
