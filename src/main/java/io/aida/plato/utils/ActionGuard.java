package io.aida.plato.utils;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.util.LoginGuard;

/** Runs an action for a signed-in user, otherwise asks for the sign-in screen (LoginGuard.check). */
public final class ActionGuard {

    private ActionGuard() {
    }

    public static void check(Context context, Level level, GuardedAction action) {
        LoginGuard.requireLogin(context, level, action);
    }
}
