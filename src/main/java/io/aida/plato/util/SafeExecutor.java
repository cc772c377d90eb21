/*
 * Runs an action and, if it throws an Exception, sends the exception's message to Sentry as an
 * INFO event instead of propagating it; Errors still propagate.
 */
package io.aida.plato.util;

public class SafeExecutor {

    public static void runSafely(Action action) {

        try {
            action.run();
        } catch(Exception ex) {
            io.sentry.event.EventBuilder builder = new io.sentry.event.EventBuilder();
            builder.withLevel(io.sentry.event.Event.Level.INFO);
            builder.withMessage(ex.getMessage());
            io.sentry.Sentry.capture(builder.build());
        }
    }

    /** The same for a Kotlin block. */
    public static void runSafely(final kotlin.jvm.functions.Function0<kotlin.Unit> block) {
        // Wraps the Kotlin block as an Action so both overloads share the same reporting.
        runSafely(new Action() {
            @Override
            public void run() {
                block.invoke();
            }
        });
    }
}
