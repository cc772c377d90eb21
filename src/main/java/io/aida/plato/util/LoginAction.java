package io.aida.plato.util;

/** An Action run once a sign-in is there; implementations override proceed. */
public interface LoginAction extends Action {

    @Override
    default void run() {
        proceed();
    }

    default void proceed() {
    }
}
