/*
 * Every public method writes the same single entry through putLevel and returns the bundle it
 * received, so calls can be chained. The other names are aliases of putLevel.
 */
package io.aida.plato.util;

import android.os.Bundle;

import io.aida.plato.Level;

/** Puts the level into fragment arguments as its JSON under "level", as the fragments read it. */
public final class ArgumentsHelper {

    /**
     * The constructor is private, so the class has no instances and all its members are static.
     */
    private ArgumentsHelper() {
    }

    public static Bundle putLevel(Bundle arguments, Level level) {
        // Any existing "level" entry is overwritten.
        arguments.putString("level", level.toJson());
        return arguments;
    }

    public static Bundle put(Bundle arguments, Level level) {
        return putLevel(arguments, level);
    }

    public static Bundle writeLevel(Bundle arguments, Level level) {
        return putLevel(arguments, level);
    }

    public static Bundle putContextData(Bundle arguments, Level level) {
        return putLevel(arguments, level);
    }

    public static Bundle addBaseArguments(Bundle arguments, Level level) {
        return putLevel(arguments, level);
    }
}
