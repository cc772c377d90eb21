/*
 * Holds one Level, set once in the constructor and read through getLevel.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.Level;

public final class LevelHolder {
    private Level level;

    public LevelHolder(Level level) {
        this.level = level;
    }

    public final Level getLevel() {
        return this.level;
    }
}
