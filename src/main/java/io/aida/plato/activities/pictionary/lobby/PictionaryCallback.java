/*
 * Receives a chosen game room, or a dismissal without a choice.
 */
package io.aida.plato.activities.pictionary.lobby;

import io.aida.plato.models.GameRoom;

public interface PictionaryCallback {
   void onSelected(GameRoom room);

   void onDismiss();
}
