/*
 * Shared singleton Runnable whose run method intentionally does nothing.
 */
package io.aida.plato.activities.chats;

final class EmptyRunnableFour implements Runnable {
   public static final EmptyRunnableFour INSTANCE = new EmptyRunnableFour();

   @Override
   public final void run() {
   }
}
