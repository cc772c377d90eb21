/*
 * A component event whose onComplete does nothing, for calls that require a callback but need no
 * follow-up.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.components.events.ComponentEvent;

public final class EmptyCallback extends ComponentEvent {
    EmptyCallback() {
    }

    @Override
    public void onComplete() {
    }
}
