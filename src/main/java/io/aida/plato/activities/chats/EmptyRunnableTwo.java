/*
 * Stateless no-op Runnable exposed through one shared INSTANCE field.
 */
package io.aida.plato.activities.chats;

final class EmptyRunnableTwo implements Runnable {
   public static final EmptyRunnableTwo INSTANCE = new EmptyRunnableTwo();

   @Override
   public final void run() {
   }
}
