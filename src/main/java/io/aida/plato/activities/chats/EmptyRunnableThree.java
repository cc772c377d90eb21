/*
 * Singleton Runnable with an empty run, used wherever nothing should happen.
 */
package io.aida.plato.activities.chats;

final class EmptyRunnableThree implements Runnable {
   public static final EmptyRunnableThree INSTANCE = new EmptyRunnableThree();

   @Override
   public final void run() {
   }
}
