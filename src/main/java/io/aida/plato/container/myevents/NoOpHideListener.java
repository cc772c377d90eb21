/*
 * ComponentEvent whose onHide does nothing, passed to refresh when nothing needs hiding.
 */
package io.aida.plato.container.myevents;

import io.aida.plato.components.events.ComponentEvent;

public final class NoOpHideListener extends ComponentEvent {
   NoOpHideListener() {
   }

   @Override
   public void onHide() {
   }
}
