package io.aida.plato.utils;

import io.aida.plato.util.Action;

/** An action that needs a signed-in user (see ActionGuard). */
public interface GuardedAction extends Action {
}
