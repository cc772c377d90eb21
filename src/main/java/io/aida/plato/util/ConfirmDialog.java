/*
 * Shows a two-button AlertDialog whose labels come from the level's LocalizedStringProvider, and
 * reports the answer through one LoadCallback. OK calls onSuccess(true), while Cancel or any other
 * dismissal calls onFailure with an empty list. A flag shared by the three listeners keeps the
 * dismiss listener from reporting again after a button has already answered.
 */
package io.aida.plato.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;

import io.aida.plato.Level;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.repository2.LoadCallback;

/**
 * A yes/no question. The callback succeeds with true when the user confirms, and fails when they
 * cancel (the button or dismissing the dialog), as its callers expect.
 */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    public static void show(Context context, Level level, String title, String message, final LoadCallback<Boolean> callback) {
        LocalizedStringProvider strings = new LocalizedStringProvider(context, level);
        // A one-element array lets the lambdas change the flag. Clicking either button also
        // dismisses the dialog, so without this flag the dismiss listener would send a second
        // onFailure after every button press.
        final boolean[] answered = {false};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(strings.getString("global.labels.ok"), (dialog, which) -> {
                    answered[0] = true;
                    callback.onSuccess(true);
                })
                .setNegativeButton(strings.getString("global.labels.cancel"), (dialog, which) -> {
                    answered[0] = true;
                    callback.onFailure(Collections.emptyList());
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        callback.onFailure(Collections.emptyList());
                    }
                })
                .show();
    }

    public static void show(Context context, Level level, String message, LoadCallback<Boolean> callback) {
        show(context, level, "", message, callback);
    }
}
