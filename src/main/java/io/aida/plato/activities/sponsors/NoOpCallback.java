/*
 * Completion event whose onComplete does nothing, for callers that need no completion signal.
 */
package io.aida.plato.activities.sponsors;

import io.aida.plato.components.events.ComponentEvent;

public final class NoOpCallback extends ComponentEvent {
    NoOpCallback(){}

    @Override
    public void onComplete() {}
}
