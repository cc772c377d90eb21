package io.aida.plato.base.events;

import io.aida.plato.Level;

/** Asks for the sign-in screen of a level; Plato opens it. */
public final class LoginRequestEvent {
    private final Level level;

    public LoginRequestEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
