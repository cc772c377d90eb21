/*
 * Builds display text for a given current user, context and level.
 */
package io.aida.plato.models;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;

public interface TextProvider {
    String format(CurrentUser currentUser, Context context, Level level);
}
