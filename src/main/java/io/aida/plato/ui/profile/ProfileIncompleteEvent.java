package io.aida.plato.ui.profile;

import io.aida.plato.Level;

/** The signed-in user lacks required profile fields on a level; Plato opens the profile editor. */
public final class ProfileIncompleteEvent {
    private final Level level;

    public ProfileIncompleteEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
