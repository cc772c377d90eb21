/*
 * Wraps one Level so it can be posted as an event object, as SplashRouter.routeStart does.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.Level;

public final class ActivityLevelHolder {
    private Level level;

    public ActivityLevelHolder(Level level) {
        this.level = level;
    }

    public final Level getLevel() {
        return this.level;
    }
}
