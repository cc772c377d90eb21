/*
 * Reusable singleton no-op Runnable for callers needing an empty task.
 */
package io.aida.plato.activities.chats;

final class EmptyRunnableOne implements Runnable {
   public static final EmptyRunnableOne INSTANCE = new EmptyRunnableOne();

   @Override
   public final void run() {
   }
}
