package io.aida.plato.util;

public class SafeExecutor {

    /**
     * Any Exception is swallowed and its message is reported at INFO level. Errors are not caught
     * and still propagate.
     */
    public static void runSafely(Action action) {

        try {
            action.run();
        } catch(Exception ex) {
            n.d.n.c_2 builder = new n.d.n.c_2();
            builder.j(n.d.n.b_2.a_2.INFO);
            builder.k(ex.getMessage());
            n.d.b_2.a(builder.b());
        }
    }
}
